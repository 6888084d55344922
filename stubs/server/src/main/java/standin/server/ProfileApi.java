package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Me tab: the caller's profile (header with the archive score, detail rows, e-mail, avatar),
 * changing the login phone, the personal HR archive (base info and the education, family and
 * work records, submitted for HR review), the safe code that guards it, and the platform pages
 * (about, version update, cache code, feedback).
 *
 * Tables: "archive_fields" (object: per section base/education/family/work the field list
 * {field, name, type 1 input / 2 date "yyyy年M月" / 3 select, required}), "archive_options"
 * (object: field → {value: label}; the "major" options are the "majors" table), "archive_base"
 * {tenant_id, employee_id, values} (the base address is the employee's own "address", and the
 * gender is copied onto the employee for the other areas), "archive_records" {tenant_id,
 * employee_id, section, tmp_id ("" once submitted), values}, "archive_states" {tenant_id,
 * employee_id, is_update, is_commit (under review), changed}, "safe_codes" {tenant_id,
 * employee_id, safe_password}, "platform" (object: cache_code, agreement file), "app_versions"
 * {version_code, version_name, forced, apk file, describe}, "feedback_types", "feedback_modules",
 * "feedback_files" and "feedbacks".
 */
final class ProfileApi {

    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern MONTH = Pattern.compile("(\\d{4})年(\\d{1,2})月");
    private static final String[] SECTIONS = {"base", "education", "family", "work"};

    private ProfileApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        for (JsonObject row : store.where("archive_base", r -> true)) {
            JsonObject employee = ContactApi.employee(store, integer(row, "tenant_id"), integer(row, "employee_id"));
            String gender = str(values(row), "gender");
            if (employee != null && !gender.isEmpty() && str(employee, "gender").isEmpty()) {
                employee.addProperty("gender", gender);
            }
        }
        for (JsonObject row : store.where("archive_states", r -> r.has("submitted_days_ago"))) {
            row.addProperty("submitted_at", LocalDateTime.now().minusDays(integer(row, "submitted_days_ago")).format(SECOND));
            row.remove("submitted_days_ago");
        }
        // Sessions whose password was checked for a phone change; employees whose SMS code was
        // checked for a safe code reset ("tenant:employee").
        Set<String> phoneChangeAllowed = new HashSet<>();
        Set<String> safeResetAllowed = new HashSet<>();

        // ---- own profile ----

        // MainInfo: {user, education, family, work, score}.
        server.route("/app_employee_token_info", call -> mainInfo(store, call));

        // DetailInfo: the rows of the profile page.
        server.route("/app2_employee_token_info", call -> {
            JsonObject me = call.me();
            JsonArray rows = new JsonArray();
            JsonObject avatar = row("avatar", "avatar", "头像", str(me, "avatar"));
            avatar.addProperty("default", str(me, "name"));
            rows.add(avatar);
            rows.add(row("text", "name", "姓名", str(me, "name")));
            rows.add(row("text", "gender", "性别", label(store, "gender", gender(store, me))));
            rows.add(row("text", "organize", "部门", ContactApi.departmentName(store, integer(me, "organize"))));
            rows.add(row("text", "title", "职位", str(me, "position")));
            rows.add(row("edit", "phone", "手机号", str(me, "phone")));
            rows.add(row("edit", "email", "邮箱", str(me, "email")));
            rows.add(row("text", "address", "地址", str(me, "address")));
            return rows;
        });

        server.route("/app_employee_info_update", call -> {
            String email = call.required("email", "请输入邮箱").trim();
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                throw new ApiException(1, "邮箱格式不正确，请确认后重试。");
            }
            call.me().addProperty("email", email);
            call.message = "修改成功";
            return null;
        });

        // The image is kept as a file; data is its address, which becomes the avatar.
        server.route("/app_employee_avatar_upload", call -> {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(call.required("upload_file", "请选择头像"));
            } catch (IllegalArgumentException e) {
                throw new ApiException(1, "头像文件有误");
            }
            String ext = call.has("upload_file_ext") ? call.str("upload_file_ext").toLowerCase(Locale.ROOT) : "jpg";
            if (!ext.matches("jpg|jpeg|png|gif|webp") || image.length == 0) {
                throw new ApiException(1, "头像文件有误");
            }
            String key = store.putFile("avatar_" + call.myId() + "." + ext, image);
            String url = call.server.baseUrl() + ContactApi.fileUrl(key);
            call.me().addProperty("avatar", url);
            call.message = "头像已更新";
            return url;
        });

        // ---- change the login phone ----

        server.route("/change_phone_login", call -> {
            if (!str(call.session.user, "password").equals(call.str("password"))) {
                throw new ApiException(1, "密码错误，请重新输入");
            }
            phoneChangeAllowed.add(call.session.token);
            call.message = "验证成功";
            return null;
        });

        server.route("/change_phone_sms", call -> {
            String phone = newPhone(store, call, phoneChangeAllowed);
            store.sendSmsCode(phone);
            call.message = "验证码已发送";
            return null;
        });

        // The user's phone (and that of his employee records) changes; every session of the user
        // ends, so he logs in again with the new phone.
        server.route("/change_phone", call -> {
            String phone = newPhone(store, call, phoneChangeAllowed);
            if (!store.checkSmsCode(phone, call.str("sms_code"))) {
                throw new ApiException(1, "验证码错误");
            }
            JsonObject user = call.session.user;
            user.addProperty("phone", phone);
            for (JsonObject employee : store.where("employees", e -> integer(e, "user_id") == integer(user, "id"))) {
                employee.addProperty("phone", phone);
            }
            phoneChangeAllowed.remove(call.session.token);
            store.revokeUser(integer(user, "id"));
            call.message = "手机号已修改，请使用新手机号重新登录";
            return null;
        });

        // ---- the HR archive ----

        // ArchivesMain: per section the score and the rows the overview shows; is_update/is_commit.
        server.route("/app2_employee_archive_info", call -> {
            JsonObject data = new JsonObject();
            for (String section : SECTIONS) {
                JsonObject part = new JsonObject();
                part.addProperty("score", score(store, call, section));
                JsonArray nodes = new JsonArray();
                if (section.equals("base")) {
                    JsonObject values = baseValues(store, call);
                    if (filled(store, "base", values) > 0) {
                        JsonObject node = new JsonObject();
                        node.addProperty("gender", str(values, "gender"));
                        node.addProperty("passport", str(values, "passport"));
                        node.addProperty("gender_string", label(store, "gender", str(values, "gender")));
                        nodes.add(wrap(node));
                    }
                } else {
                    for (JsonObject record : records(store, call, section)) {
                        nodes.add(wrap(overview(store, section, values(record))));
                    }
                }
                part.add("nodes", nodes);
                data.add(section, part);
            }
            JsonObject state = state(store, call);
            data.addProperty("is_update", integer(state, "is_update"));
            data.addProperty("is_commit", integer(state, "is_commit"));
            return data;
        });

        server.route("/app2_employee_archive_commit", call -> {
            JsonObject state = state(store, call);
            if (integer(state, "is_commit") == 1) {
                throw new ApiException(1, "人事审核中，请勿重复提交");
            }
            if (integer(state, "is_update") != 1) {
                throw new ApiException(1, "档案暂不允许修改");
            }
            if (!ContactApi.bool(state, "changed")) {
                throw new ApiException(1, "档案未做修改，无需提交");
            }
            state.addProperty("is_commit", 1);
            state.addProperty("changed", false);
            state.addProperty("submitted_at", LocalDateTime.now().format(SECOND));
            for (JsonObject record : store.where("archive_records", r -> owned(r, call))) {
                record.addProperty("tmp_id", "");
            }
            call.message = "已提交人事审核";
            return null;
        });

        // The base info fields with their values (ArchivesDetail).
        server.route("/app_employee_info_detail", call -> fields(store, "base", baseValues(store, call), call.myId(), ""));

        for (String section : new String[]{"education", "family", "work"}) {
            // ArchivesList: one field list per record.
            server.route("/app_employee_" + section + "_list", call -> {
                JsonArray data = new JsonArray();
                for (JsonObject record : records(store, call, section)) {
                    data.add(fields(store, section, values(record), integer(record, "id"), str(record, "tmp_id")));
                }
                return data;
            });
            // ArchivesDetail: the record's fields; id 0 gives the blank form of a new record.
            server.route("/app_employee_" + section + "_detail", call -> {
                int id = call.integer("id", 0);
                if (id == 0) {
                    return fields(store, section, new JsonObject(), 0, "");
                }
                JsonObject record = store.first("archive_records", r -> owned(r, call)
                        && str(r, "section").equals(section) && integer(r, "id") == id);
                if (record == null) {
                    throw new ApiException(1, "该记录不存在");
                }
                return fields(store, section, values(record), id, str(record, "tmp_id"));
            });
        }

        // {type 1 base / 2 work / 3 education / 4 family, data: [{id, tmp_id, action 1 add /
        // 2 change / 3 delete, data: {field: value}}]}.
        server.route("/app_employee_commit", call -> {
            String section;
            switch (call.str("type")) {
                case "1": section = "base"; break;
                case "2": section = "work"; break;
                case "3": section = "education"; break;
                case "4": section = "family"; break;
                default: throw new ApiException(1, "档案类型有误");
            }
            JsonObject state = state(store, call);
            if (integer(state, "is_commit") == 1) {
                throw new ApiException(1, "人事审核中，暂不得修改");
            }
            if (integer(state, "is_update") != 1) {
                throw new ApiException(1, "档案暂不允许修改");
            }
            JsonArray items = call.array("data");
            if (items.size() == 0) {
                throw new ApiException(1, "您未对信息做修改");
            }
            // Checked in full before anything is written.
            List<Runnable> writes = new ArrayList<>();
            for (JsonElement each : items) {
                writes.add(change(store, call, section, each.getAsJsonObject()));
            }
            writes.forEach(Runnable::run);
            state.addProperty("changed", true);
            call.message = "保存成功";
            return null;
        });

        // The options of the major picker whose name holds the keyword (ArchivesSearch).
        server.route("/app_version_index", call -> {
            String keyword = call.str("keyword").trim();
            JsonArray data = new JsonArray();
            for (JsonObject major : store.where("majors", m -> str(m, "name").contains(keyword))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(major, "id"));
                item.addProperty("name", str(major, "name"));
                data.add(item);
            }
            return data;
        });

        // ---- the safe code ----

        server.route("/app_employee_safe_code_detect", call -> safeCode(store, call) == null ? 0 : 1);

        server.route("/app_employee_safe_code_generate", call -> {
            if (safeCode(store, call) != null) {
                throw new ApiException(1, "安全码已设置");
            }
            String code = call.str("safe_password");
            if (!code.matches("\\d{6}")) {
                throw new ApiException(1, "安全码须为6位数字");
            }
            JsonObject row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("employee_id", call.myId());
            row.addProperty("safe_password", code);
            store.insert("safe_codes", row);
            call.message = "设置成功";
            return true;
        });

        server.route("/app_employee_safe_code_validate", call -> {
            JsonObject row = safeCode(store, call);
            if (row == null) {
                throw new ApiException(1, "请先设置安全码");
            }
            if (!str(row, "safe_password").equals(call.str("safe_password"))) {
                throw new ApiException(1, "安全码错误，请重新输入");
            }
            call.message = "验证成功";
            return 1;
        });

        // Codes the page shows at its fields: -7 the old code, -8 and -9 the new one.
        server.route("/app_employee_safe_code_change", call -> {
            JsonObject row = safeCode(store, call);
            if (row == null) {
                throw new ApiException(1, "请先设置安全码");
            }
            if (!str(row, "safe_password").equals(call.str("origin_password"))) {
                throw new ApiException(-7, "原安全码错误");
            }
            String code = call.str("safe_password");
            if (!code.matches("\\d{6}")) {
                throw new ApiException(-8, "安全码须为6位数字");
            }
            if (code.equals(str(row, "safe_password"))) {
                throw new ApiException(-9, "新安全码不能与原安全码相同");
            }
            row.addProperty("safe_password", code);
            call.message = "修改成功";
            return true;
        });

        server.route("/app_employee_sms_code_send", call -> {
            store.sendSmsCode(str(call.session.user, "phone"));
            call.message = "验证码已发送";
            return true;
        });

        server.route("/app_employee_sms_code_validate", call -> {
            if (!store.checkSmsCode(str(call.session.user, "phone"), call.str("sms_code"))) {
                throw new ApiException(1, "验证码错误");
            }
            safeResetAllowed.add(call.tenantId() + ":" + call.myId());
            call.message = "验证成功";
            return 1;
        });

        // A new safe code after the SMS check (also the first one when none was set).
        server.route("/app_employee_safe_code_update", call -> {
            if (!safeResetAllowed.contains(call.tenantId() + ":" + call.myId())) {
                throw new ApiException(1, "请先验证手机号");
            }
            String code = call.str("safe_password");
            if (!code.matches("\\d{6}")) {
                throw new ApiException(1, "安全码须为6位数字");
            }
            JsonObject row = safeCode(store, call);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("tenant_id", call.tenantId());
                row.addProperty("employee_id", call.myId());
                store.insert("safe_codes", row);
            }
            row.addProperty("safe_password", code);
            safeResetAllowed.remove(call.tenantId() + ":" + call.myId());
            call.message = "安全码已重置";
            return true;
        });

        // ---- about, version, cache ----

        // UserAbout: the agreement page and the latest release.
        server.route("/app_about_platform", call -> {
            JsonObject latest = latestVersion(store);
            JsonObject data = new JsonObject();
            data.addProperty("is_show", latest == null ? 0 : 1);
            data.addProperty("force_update", latest == null ? 0 : integer(latest, "forced"));
            String agreement = str(store.object("platform"), "agreement");
            data.addProperty("agreementUrl", agreement.isEmpty() ? "" : call.server.baseUrl() + ContactApi.fileUrl(agreement));
            if (latest != null) {
                JsonObject android = new JsonObject();
                android.addProperty("version_num", str(latest, "version_name"));
                android.addProperty("version_val", integer(latest, "version_code"));
                android.addProperty("address", apkUrl(call, latest));
                JsonObject version = new JsonObject();
                version.add("android", android);
                data.add("version", version);
            }
            return data;
        });

        // {c: version code, t: 1 when forced, b: package address (relative), d: what is new}.
        server.route("/app_platform_version_check", call -> {
            JsonObject latest = latestVersion(store);
            if (latest == null) {
                throw new ApiException(1, "暂无版本信息");
            }
            JsonObject data = new JsonObject();
            data.addProperty("c", integer(latest, "version_code"));
            data.addProperty("t", integer(latest, "forced"));
            data.addProperty("b", str(latest, "apk").isEmpty() ? "" : ContactApi.fileUrl(str(latest, "apk")));
            data.addProperty("d", str(latest, "describe"));
            return data;
        });

        // The package to download: {version, describe, url (full address)}.
        server.route("/app_platform_version_info", call -> {
            JsonObject latest = latestVersion(store);
            if (latest == null || str(latest, "apk").isEmpty()) {
                throw new ApiException(1, "暂无可下载的版本");
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", str(latest, "version_name"));
            data.addProperty("describe", str(latest, "describe"));
            data.addProperty("url", apkUrl(call, latest));
            return data;
        });

        // The cache code: the app clears its cache when it differs from the one it kept.
        server.route("/cache_clear", call -> integer(store.object("platform"), "cache_code"));

        // ---- feedback ----

        // SuggestionList: {types: [{id, name}], modules: [{id, name}]}.
        server.route("/fb_types", call -> {
            JsonObject data = new JsonObject();
            data.add("types", idNames(store, "feedback_types"));
            data.add("modules", idNames(store, "feedback_modules"));
            return data;
        });

        // A screenshot (multipart "file"): {file: its id, name, url}.
        server.route("/fb_upload", call -> {
            JsonElement file = call.params.get("file");
            if (file == null || !file.isJsonObject()) {
                throw new ApiException(1, "请选择图片");
            }
            byte[] content = Base64.getDecoder().decode(str(file.getAsJsonObject(), "base64"));
            String name = call.has("file_name") ? call.str("file_name") : str(file.getAsJsonObject(), "name");
            String key = store.putFile(name, content);
            JsonObject row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("employee_id", call.myId());
            row.addProperty("name", name);
            row.addProperty("url", ContactApi.fileUrl(key));
            row.addProperty("size", content.length);
            store.insert("feedback_files", row);
            JsonObject data = new JsonObject();
            data.addProperty("file", str(row, "id"));
            data.addProperty("name", name);
            data.addProperty("url", str(row, "url"));
            return data;
        });

        // {type, clsid, module_clsid, title, text, trace, attachments "id,id", contact}.
        server.route("/fb_submit", call -> {
            if (store.first("feedback_types", t -> str(t, "id").equals(call.str("clsid"))) == null) {
                throw new ApiException(1, "请选择分类！");
            }
            if (store.first("feedback_modules", t -> str(t, "id").equals(call.str("module_clsid"))) == null) {
                throw new ApiException(1, "请选择模块！");
            }
            String title = call.required("title", "请填写标题！").trim();
            String text = call.required("text", "请填写详细描述！").trim();
            JsonArray files = new JsonArray();
            for (String id : call.str("attachments").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                JsonObject file = store.first("feedback_files", f -> str(f, "id").equals(id.trim()) && owned(f, call));
                if (file == null) {
                    throw new ApiException(1, "图片已失效，请重新上传");
                }
                files.add(file.get("id"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("employee_id", call.myId());
            row.addProperty("type", call.has("type") ? call.str("type") : "feedback");
            row.addProperty("clsid", integer(call.params, "clsid"));
            row.addProperty("module_clsid", integer(call.params, "module_clsid"));
            row.addProperty("title", title);
            row.addProperty("text", text);
            row.addProperty("trace", call.str("trace"));
            row.add("attachments", files);
            row.addProperty("contact", call.str("contact"));
            row.addProperty("created_at", LocalDateTime.now().format(SECOND));
            store.insert("feedbacks", row);
            call.message = "提交成功";
            return null;
        });
    }

    // ---------------------------------------------------------------- profile

    private static JsonObject mainInfo(Store store, Call call) {
        JsonObject me = call.me();
        JsonObject base = baseValues(store, call);
        JsonObject state = state(store, call);
        int canUpdate = integer(state, "is_update") == 1 && integer(state, "is_commit") == 0 ? 1 : 0;
        JsonObject user = new JsonObject();
        user.addProperty("id", integer(me, "id"));
        user.addProperty("organize_id", str(me, "organize"));
        user.addProperty("organize", ContactApi.departmentName(store, integer(me, "organize")));
        user.addProperty("can_update", canUpdate);
        user.addProperty("name", str(me, "name"));
        user.addProperty("passport", str(base, "passport"));
        user.addProperty("phone", str(me, "phone"));
        user.addProperty("address", str(me, "address"));
        user.addProperty("avatar", str(me, "avatar"));
        user.addProperty("email", str(me, "email"));
        user.addProperty("gender", str(base, "gender"));
        user.addProperty("title", str(me, "position"));
        JsonObject data = new JsonObject();
        data.addProperty("id", integer(me, "id"));
        data.add("user", user);
        int total = 0;
        for (String section : SECTIONS) {
            total += score(store, call, section);
            if (section.equals("base")) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            for (JsonObject record : records(store, call, section)) {
                JsonObject values = values(record);
                switch (section) {
                    case "education":
                        parts.add(join(str(values, "school"), label(store, "education", str(values, "education"))));
                        break;
                    case "work":
                        parts.add(join(str(values, "company"), str(values, "title")));
                        break;
                    default:
                        parts.add(str(values, "name") + (str(values, "relation").isEmpty() ? ""
                                : "（" + label(store, "relation", str(values, "relation")) + "）"));
                        break;
                }
            }
            JsonObject part = new JsonObject();
            part.addProperty("string", String.join("、", parts));
            part.addProperty("can_update", canUpdate);
            data.add(section, part);
        }
        data.addProperty("score", Math.round(total / (float) SECTIONS.length));
        return data;
    }

    private static JsonObject row(String type, String field, String name, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("field", field);
        row.addProperty("name", name);
        row.addProperty("value", value);
        return row;
    }

    /** The new phone of a phone change, checked; the password must have been confirmed first. */
    private static String newPhone(Store store, Call call, Set<String> allowed) throws ApiException {
        if (!allowed.contains(call.session.token)) {
            throw new ApiException(1, "请先验证登录密码");
        }
        String phone = call.required("phone", "手机号不能为空").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(1, "手机号格式不正确，请确认后重试");
        }
        if (phone.equals(str(call.session.user, "phone"))) {
            throw new ApiException(1, "新手机号与原手机号相同，请重新输入");
        }
        if (store.first("users", u -> str(u, "phone").equals(phone)) != null) {
            throw new ApiException(1, "该手机号已被注册");
        }
        return phone;
    }

    // ---------------------------------------------------------------- archive

    private static boolean owned(JsonObject row, Call call) {
        return integer(row, "tenant_id") == call.tenantId() && integer(row, "employee_id") == call.myId();
    }

    /** The caller's archive state; a new one (editable, not under review) when he has none. */
    private static JsonObject state(Store store, Call call) {
        JsonObject state = store.first("archive_states", r -> owned(r, call));
        if (state == null) {
            state = new JsonObject();
            state.addProperty("tenant_id", call.tenantId());
            state.addProperty("employee_id", call.myId());
            state.addProperty("is_update", 1);
            state.addProperty("is_commit", 0);
            state.addProperty("changed", false);
            store.insert("archive_states", state);
        }
        return state;
    }

    /** The caller's base info values, the address being his employee record's. */
    private static JsonObject baseValues(Store store, Call call) {
        JsonObject values = values(baseRow(store, call)).deepCopy();
        values.addProperty("address", str(call.me(), "address"));
        return values;
    }

    private static JsonObject baseRow(Store store, Call call) {
        JsonObject row = store.first("archive_base", r -> owned(r, call));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("employee_id", call.myId());
            row.add("values", new JsonObject());
            store.insert("archive_base", row);
        }
        return row;
    }

    /** The caller's records of a section, the latest start first. */
    private static List<JsonObject> records(Store store, Call call, String section) {
        List<JsonObject> rows = store.where("archive_records", r -> owned(r, call) && str(r, "section").equals(section));
        rows.sort(Comparator.comparing((JsonObject r) -> month(str(values(r), "started_at")),
                Comparator.nullsLast(Comparator.reverseOrder())));
        return rows;
    }

    static JsonObject values(JsonObject row) {
        if (!row.has("values") || !row.get("values").isJsonObject()) {
            row.add("values", new JsonObject());
        }
        return row.getAsJsonObject("values");
    }

    private static JsonArray definitions(Store store, String section) {
        JsonElement list = store.object("archive_fields").get(section);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** The form of a section with the values: the field objects StyleConfig reads. */
    private static JsonArray fields(Store store, String section, JsonObject values, int id, String tmpId) {
        JsonArray fields = new JsonArray();
        for (JsonElement each : definitions(store, section)) {
            JsonObject def = each.getAsJsonObject();
            String field = str(def, "field");
            String value = str(values, field);
            int type = integer(def, "type");
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("tmp_id", tmpId);
            item.addProperty("field", field);
            item.addProperty("name", str(def, "name"));
            item.addProperty("value", value);
            item.addProperty("show_value", type == 3 ? label(store, field, value) : value);
            item.addProperty("type", type);
            item.addProperty("required", integer(def, "required"));
            item.addProperty("hint", (type == 1 ? "请填写" : "请选择") + str(def, "name"));
            if (type == 3) {
                item.add("extras", options(store, field));
            }
            fields.add(item);
        }
        return fields;
    }

    /** The values of a record as the overview shows it (ArchivesMain's nodes). */
    private static JsonObject overview(Store store, String section, JsonObject values) {
        JsonObject node = new JsonObject();
        switch (section) {
            case "education":
                node.addProperty("started_at", str(values, "started_at"));
                node.addProperty("ended_at", str(values, "ended_at"));
                node.addProperty("school", str(values, "school"));
                node.addProperty("education_string", label(store, "education", str(values, "education")));
                break;
            case "work":
                node.addProperty("started_at", str(values, "started_at"));
                node.addProperty("ended_at", str(values, "ended_at"));
                node.addProperty("company", str(values, "company"));
                node.addProperty("title", str(values, "title"));
                break;
            default:
                node.addProperty("name", str(values, "name"));
                node.addProperty("relation_string", label(store, "relation", str(values, "relation")));
                node.addProperty("phone", str(values, "phone"));
                break;
        }
        return node;
    }

    private static JsonObject wrap(JsonObject data) {
        JsonObject node = new JsonObject();
        node.add("data", data);
        return node;
    }

    /** How complete a section is, in percent: filled fields of all fields (of each record). */
    private static int score(Store store, Call call, String section) {
        int size = definitions(store, section).size();
        if (size == 0) {
            return 0;
        }
        if (section.equals("base")) {
            return Math.round(filled(store, section, baseValues(store, call)) * 100f / size);
        }
        List<JsonObject> records = records(store, call, section);
        if (records.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (JsonObject record : records) {
            sum += filled(store, section, values(record));
        }
        return Math.round(sum * 100f / (size * records.size()));
    }

    private static int filled(Store store, String section, JsonObject values) {
        int count = 0;
        for (JsonElement def : definitions(store, section)) {
            if (!str(values, str(def.getAsJsonObject(), "field")).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks one entry of /app_employee_commit and returns the write it asks for, to be run once
     * every entry passed.
     */
    private static Runnable change(Store store, Call call, String section, JsonObject item) throws ApiException {
        int action = integer(item, "action");
        JsonObject data = object(item.get("data"));
        if (section.equals("base")) {
            if (action != 2) {
                throw new ApiException(1, "基本信息只能修改");
            }
            if (integer(item, "id") != call.myId()) {
                throw new ApiException(1, "只能修改本人的档案");
            }
            JsonObject merged = baseValues(store, call);
            check(store, section, merged, data);
            JsonObject row = baseRow(store, call);
            return () -> {
                for (String field : data.keySet()) {
                    if (!known(store, section, field)) {
                        continue;
                    }
                    String value = str(data, field).trim();
                    if (field.equals("address")) {
                        call.me().addProperty("address", value);
                    } else {
                        values(row).addProperty(field, value);
                    }
                    if (field.equals("gender")) {
                        call.me().addProperty("gender", value);
                    }
                }
            };
        }
        if (action == 1) {
            JsonObject values = new JsonObject();
            check(store, section, values, data);
            return () -> {
                JsonObject row = new JsonObject();
                row.addProperty("tenant_id", call.tenantId());
                row.addProperty("employee_id", call.myId());
                row.addProperty("section", section);
                row.add("values", values);
                store.insert("archive_records", row);
                row.addProperty("tmp_id", "tmp" + str(row, "id"));
            };
        }
        int id = integer(item, "id");
        String tmpId = str(item, "tmp_id");
        JsonObject record = store.first("archive_records", r -> owned(r, call) && str(r, "section").equals(section)
                && (id > 0 ? integer(r, "id") == id : !tmpId.isEmpty() && str(r, "tmp_id").equals(tmpId)));
        if (record == null) {
            throw new ApiException(1, "该记录不存在");
        }
        if (action == 3) {
            return () -> store.delete("archive_records", record);
        }
        if (action != 2) {
            throw new ApiException(1, "操作类型有误");
        }
        JsonObject values = values(record).deepCopy();
        check(store, section, values, data);
        return () -> {
            record.add("values", values);
            record.addProperty("tmp_id", "tmp" + str(record, "id"));
        };
    }

    /**
     * Puts the known fields of data into values and checks the result: options, dates, phone and
     * ID numbers, required fields, and the order of the start and end months.
     */
    private static void check(Store store, String section, JsonObject values, JsonObject data) throws ApiException {
        for (String field : data.keySet()) {
            if (known(store, section, field)) {
                values.addProperty(field, str(data, field).trim());
            }
        }
        for (JsonElement each : definitions(store, section)) {
            JsonObject def = each.getAsJsonObject();
            String field = str(def, "field");
            String name = str(def, "name");
            String value = str(values, field);
            int type = integer(def, "type");
            if (value.isEmpty()) {
                if (integer(def, "required") == 1) {
                    throw new ApiException(1, (type == 1 ? "请填写" : "请选择") + name);
                }
                continue;
            }
            if (type == 3 && !options(store, field).has(value)) {
                throw new ApiException(1, "请选择正确的" + name);
            }
            if (type == 2 && month(value) == null) {
                throw new ApiException(1, name + "格式不正确");
            }
            if ((field.equals("phone") || field.endsWith("_phone")) && !value.matches("1\\d{10}")) {
                throw new ApiException(1, "请填写正确的" + name);
            }
            if (field.equals("passport") && !value.matches("\\d{15}|\\d{17}[\\dXx]")) {
                throw new ApiException(1, "身份证号格式不正确");
            }
        }
        YearMonth started = month(str(values, "started_at"));
        YearMonth ended = month(str(values, "ended_at"));
        if (started != null && ended != null && started.isAfter(ended)) {
            throw new ApiException(1, "结束时间不得早于开始时间");
        }
        if (ended != null && ended.isAfter(YearMonth.now())) {
            throw new ApiException(1, "结束时间不得晚于当前时间");
        }
    }

    private static boolean known(Store store, String section, String field) {
        for (JsonElement def : definitions(store, section)) {
            if (str(def.getAsJsonObject(), "field").equals(field)) {
                return true;
            }
        }
        return false;
    }

    /** "2015年9月" as a month; null for anything else. */
    private static YearMonth month(String text) {
        Matcher m = MONTH.matcher(text == null ? "" : text.trim());
        if (!m.matches()) {
            return null;
        }
        int month = Integer.parseInt(m.group(2));
        return month < 1 || month > 12 ? null : YearMonth.of(Integer.parseInt(m.group(1)), month);
    }

    /** The options of a select field: {value: label}. */
    static JsonObject options(Store store, String field) {
        if (field.equals("major")) {
            JsonObject majors = new JsonObject();
            for (JsonObject major : store.where("majors", m -> true)) {
                majors.addProperty(str(major, "id"), str(major, "name"));
            }
            return majors;
        }
        JsonElement options = store.object("archive_options").get(field);
        return options != null && options.isJsonObject() ? options.getAsJsonObject() : new JsonObject();
    }

    /** The label of a select value; "" when it has none. */
    static String label(Store store, String field, String value) {
        return value == null || value.isEmpty() ? "" : str(options(store, field), value);
    }

    private static String gender(Store store, JsonObject employee) {
        JsonObject row = store.first("archive_base", r -> integer(r, "tenant_id") == integer(employee, "tenant_id")
                && integer(r, "employee_id") == integer(employee, "id"));
        String gender = row == null ? "" : str(values(row), "gender");
        return gender.isEmpty() ? str(employee, "gender") : gender;
    }

    // ---------------------------------------------------------------- safe code, platform

    private static JsonObject safeCode(Store store, Call call) {
        return store.first("safe_codes", r -> owned(r, call));
    }

    /** The release with the highest version code, or null. */
    private static JsonObject latestVersion(Store store) {
        JsonObject latest = null;
        for (JsonObject version : store.where("app_versions", v -> true)) {
            if (latest == null || integer(version, "version_code") > integer(latest, "version_code")) {
                latest = version;
            }
        }
        return latest;
    }

    private static String apkUrl(Call call, JsonObject version) {
        return str(version, "apk").isEmpty() ? "" : call.server.baseUrl() + ContactApi.fileUrl(str(version, "apk"));
    }

    private static JsonArray idNames(Store store, String table) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.where(table, r -> true)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", integer(row, "id"));
            item.addProperty("name", str(row, "name"));
            list.add(item);
        }
        return list;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object sent as an object or as a string holding one; empty otherwise. */
    static JsonObject object(JsonElement value) {
        if (value != null && value.isJsonPrimitive()) {
            String text = value.getAsString().trim();
            if (text.startsWith("{")) {
                value = JsonParser.parseString(text);
            }
        }
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static String join(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() ? a : a + " " + b;
    }

    static String str(JsonObject row, String key) {
        return ContactApi.str(row, key);
    }

    static int integer(JsonObject row, String key) {
        return ContactApi.integer(row, key, 0);
    }
}
