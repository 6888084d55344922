package cn.fenletro.hrbp.bean;

public class LocationInfo extends Entity {
    private String name;
    private String point;
    private String scope;

    public String getPoint() {
        return point;
    }

    public String getRange() {
        return scope;
    }

    public String getName() {
        return name;
    }
}
