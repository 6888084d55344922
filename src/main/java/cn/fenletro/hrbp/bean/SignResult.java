/*
 * Plain holder of a sign-in result with a type, a mode, an unable flag and a result string, all
 * given to the constructor and changeable through setters; it adds no JSON parsing of its own and
 * attaches no rule to any of the values.
 */
package cn.fenletro.hrbp.bean;

public class SignResult extends Entity {

    private int mType;
    private int mMode;
    private boolean mUnable;
    private String mResult;

    public SignResult(int mType, int mMode, boolean mUnable, String mResult) {
        this.mType = mType;
        this.mMode = mMode;
        this.mUnable = mUnable;
        this.mResult = mResult;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mMode) {
        this.mMode = mMode;
    }

    public boolean isUnable() {
        return mUnable;
    }

    public void setUnable(boolean mUnable) {
        this.mUnable = mUnable;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }
}
