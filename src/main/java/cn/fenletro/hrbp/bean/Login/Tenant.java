/*
 * Holds one tenant entry in public fields, in the form Gson fills and that the constructor can
 * also build by hand. The two constants are fixed ids with a meaning of their own, separate from
 * any ordinary tenant.
 */
package cn.fenletro.hrbp.bean.Login;

/**
 * A company (tenant) the user belongs to, as in the login reply's tenant_info. Plain holder with
 * public fields, filled by Gson.
 */
public class Tenant {
    /**
     * Id of the menu entry that leaves the demo data and returns to the user's own company; no
     * tenant on the server has it.
     */
    public static final int INVALID_ID = -1;
    /**
     * Id of the demo tenant: choosing it switches the app to test mode (demo data, the "_test"
     * token keys). The server lists it in tenant_info under this id.
     */
    public static final int TEST_ID = -2;

    public int id;
    public String name;
    public String short_name;

    public Tenant(int id, String name, String short_name) {
        this.id = id;
        this.name = name;
        this.short_name = short_name;
    }
}
