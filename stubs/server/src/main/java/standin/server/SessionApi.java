package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Log in, companies, log out, passwords, the first-use guides and per-user settings. */
final class SessionApi {

    private SessionApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        Set<String> verifiedPhones = new HashSet<>();

        server.open("/login", call -> {
            JsonObject user = store.first("users", u -> u.get("phone").getAsString().equals(call.str("phone")));
            if (user == null || !user.get("password").getAsString().equals(call.str("password"))) {
                throw new ApiException(1, "帐号或密码错误");
            }
            JsonArray tenants = tenantInfo(store, user);
            if (tenants.size() == 0 || !tenants.get(0).getAsJsonObject().has("employee")) {
                throw new ApiException(1, "该帐号未加入任何公司");
            }
            int tenantId = tenants.get(0).getAsJsonObject().getAsJsonObject("tenant").get("id").getAsInt();
            Session session = store.open(user, tenantId);
            JsonObject data = new JsonObject();
            data.addProperty("token", session.token);
            data.addProperty("user_id", user.get("id").getAsInt());
            data.addProperty("phone", user.get("phone").getAsString());
            data.addProperty("tenant_id", tenantId);
            // The app reads tenant_info as a string holding the JSON array.
            data.addProperty("tenant_info", tenants.toString());
            call.message = "登录成功";
            return data;
        });

        server.route("/tenant", call -> {
            int tenantId = call.integer("tenant_id", 0);
            JsonArray tenants = tenantInfo(store, call.session.user);
            JsonObject data = new JsonObject();
            data.addProperty("tenant_info", tenants.toString());
            JsonObject employee = store.employee(tenantId, call.session.user.get("id").getAsInt());
            if (employee == null) {
                call.message = "您不是该公司的员工";
                return data;
            }
            call.session.tenantId = tenantId;
            call.session.employee = employee;
            call.message = "切换成功";
            return data;
        });

        server.route("/manager_basic_info", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("un_attend", call.me().has("un_attend") && call.me().get("un_attend").getAsBoolean());
            JsonObject settings = settings(call);
            data.addProperty("home_page_type", settings.has("home_page_type") ? settings.get("home_page_type").getAsInt() : 0);
            return data;
        });

        server.route("/save_info_by_phone", call -> {
            settings(call).add(call.required("key", "缺少key"), call.params.get("value"));
            return null;
        });

        server.open("/tool_push_registration", call -> {
            Session session = store.session(call.str("token"));
            if (session == null) {
                throw new ApiException(-2, "登录已失效，请重新登录");
            }
            session.user.addProperty("registration_id", call.str("registration_id"));
            return null;
        });

        server.route("/logout", call -> {
            store.revoke(call.session.token);
            call.message = "已退出登录";
            return null;
        });

        server.open("/forget_sms", call -> {
            String phone = call.required("phone", "请输入手机号");
            if (store.first("users", u -> u.get("phone").getAsString().equals(phone)) == null) {
                throw new ApiException(1, "该手机号未注册");
            }
            store.sendSmsCode(phone);
            call.message = "验证码已发送";
            return null;
        });

        server.open("/check_forget", call -> {
            if (!store.checkSmsCode(call.str("phone"), call.str("sms_code"))) {
                throw new ApiException(1, "验证码错误");
            }
            verifiedPhones.add(call.str("phone"));
            return null;
        });

        server.open("/reset_passwd", call -> {
            String phone = call.str("phone");
            if (!verifiedPhones.remove(phone)) {
                throw new ApiException(1, "请先验证手机号");
            }
            JsonObject user = store.first("users", u -> u.get("phone").getAsString().equals(phone));
            user.addProperty("password", call.required("password", "请输入新密码"));
            store.revokeUser(user.get("id").getAsInt());
            call.message = "密码已重置";
            return null;
        });

        // Codes the page shows at its fields (as for the safe code): -7 the old password, -8 and
        // -9 the new one.
        server.route("/change_pwd", call -> {
            JsonObject user = call.session.user;
            if (!user.get("password").getAsString().equals(call.str("old_pwd"))) {
                throw new ApiException(-7, "原密码错误");
            }
            String password = call.str("new_pwd");
            if (!password.matches("[A-Za-z0-9]{6,20}")) {
                throw new ApiException(-8, "新密码须为6-20位数字、字母");
            }
            if (password.equals(call.str("old_pwd"))) {
                throw new ApiException(-9, "新密码不能与原密码相同");
            }
            user.addProperty("password", password);
            call.message = "密码修改成功";
            return null;
        });

        server.route("/app_guide_get", call -> {
            JsonObject read = new JsonObject();
            for (String key : settings(call).getAsJsonObject("guides").keySet()) {
                read.addProperty(key, true);
            }
            return read;
        });

        server.route("/app_guide_setting", call -> {
            settings(call).getAsJsonObject("guides").addProperty(call.required("type", "缺少type"), true);
            return null;
        });
    }

    /**
     * Each company of the user: {"tenant": {id, name, short_name}, "employee": {...}}; then the
     * demo company (a tenant marked "demo", id -2 as the app's Tenant.TEST_ID), without an
     * employee, for a user who is not in it: picking it in the app's company menu turns on demo
     * mode, whose login is the demo company's account.
     */
    static JsonArray tenantInfo(Store store, JsonObject user) {
        JsonArray list = new JsonArray();
        List<JsonObject> records = store.where("employees", e -> e.get("user_id").getAsInt() == user.get("id").getAsInt());
        for (JsonObject employee : records) {
            JsonObject tenant = store.byId("tenants", employee.get("tenant_id").getAsInt());
            JsonObject info = new JsonObject();
            info.add("tenant", tenant);
            info.add("employee", employee);
            list.add(info);
        }
        JsonObject demo = store.first("tenants", t -> t.has("demo") && t.get("demo").getAsBoolean());
        if (demo != null && records.stream().noneMatch(e -> e.get("tenant_id").getAsInt() == demo.get("id").getAsInt())) {
            JsonObject info = new JsonObject();
            info.add("tenant", demo);
            list.add(info);
        }
        return list;
    }

    /** The per-user settings kept on the server (home view, read guides, ...). */
    static JsonObject settings(Call call) {
        JsonObject user = call.session.user;
        if (!user.has("settings")) {
            JsonObject settings = new JsonObject();
            settings.add("guides", new JsonObject());
            user.add("settings", settings);
        }
        return user.getAsJsonObject("settings");
    }
}
