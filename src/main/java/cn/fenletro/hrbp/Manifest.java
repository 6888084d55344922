package cn.fenletro.hrbp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.fenletro.hrbp.permission.JPUSH_MESSAGE";
    }
}
