package cn.fenletro.hrbp.bean;

public abstract class ParserListener<T> {
    public void onParserSuccess(String msg, T t) {
    }
    public void onParserFail(String msg) {
    }
    public void onParserFinish() {
    }
}
