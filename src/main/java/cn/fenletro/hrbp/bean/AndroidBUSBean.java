/*
 * Carries one event through EventBus: the status is fixed at construction, and the object stays
 * null until setObject attaches one.
 */
package cn.fenletro.hrbp.bean;

/**
 * The EventBus payload: a status that the subscribers switch on, and an optional object.
 */
public class AndroidBUSBean {

    private int status;
    private Object object;

    public AndroidBUSBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
