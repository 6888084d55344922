package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The organisation and contacts (departments, employees, the A–Z index, colleague cards, leader
 * checks) and the IM groups. Tables: "departments" and "employees" (shared seed), "im_groups"
 * ({tenant_id, group_id, group_name, group_avatar, group_type, owner_id, member_ids}).
 * Also holds the small helpers that MailApi and MeetingApi use.
 */
final class ContactApi {

    /** GB2312 codes where each initial's block of level-1 hanzi begins (they are in pinyin order). */
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");

    private ContactApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();

        // No tree_pid: the company's root department and the level below it (the app splits the
        // root off by its tree_pid 0). With tree_pid: that department's child departments.
        server.route("/app_organize_list", call -> {
            int parent = call.integer("tree_pid", 0);
            List<JsonObject> departments = departments(store, call.tenantId());
            JsonArray data = new JsonArray();
            for (JsonObject department : departments) {
                int pid = integer(department, "tree_pid", 0);
                boolean wanted;
                if (parent > 0) {
                    wanted = pid == parent;
                } else {
                    JsonObject up = pid == 0 ? null : store.byId("departments", pid);
                    wanted = pid == 0 || (up != null && integer(up, "tree_pid", 0) == 0);
                }
                if (wanted) {
                    data.add(structure(store, call.tenantId(), department));
                }
            }
            return data;
        });

        // The employees of a department and the ones below it (the whole company without
        // organize), grouped by initial: [{"k": "L", "v": [contact, ...]}, ...].
        server.route("/app2_employee_list", call -> {
            int organize = call.integer("organize", 0);
            List<JsonObject> employees = organize > 0
                    ? employeesUnder(store, call.tenantId(), organize)
                    : store.where("employees", e -> integer(e, "tenant_id", 0) == call.tenantId());
            return byLetter(store, employees);
        });

        // Employees whose name or phone holds the keyword, within a department when organize is
        // given: a flat list of contacts.
        server.route("/api_employee_name_search", call -> {
            String keyword = call.str("key_word").trim();
            int organize = call.integer("organize", 0);
            List<JsonObject> employees = organize > 0
                    ? employeesUnder(store, call.tenantId(), organize)
                    : store.where("employees", e -> integer(e, "tenant_id", 0) == call.tenantId());
            JsonArray data = new JsonArray();
            if (keyword.isEmpty()) {
                return data;
            }
            employees.sort(byName());
            for (JsonObject employee : employees) {
                if (str(employee, "name").contains(keyword) || str(employee, "phone").contains(keyword)) {
                    data.add(contact(store, employee));
                }
            }
            return data;
        });

        // A colleague's card (bean OtherInfo).
        server.route("/app_employee_info", call -> {
            JsonObject employee = employee(store, call.tenantId(), call.integer("employee_id", 0));
            if (employee == null) {
                throw new ApiException(1, "该员工不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", integer(employee, "id", 0));
            data.addProperty("name", str(employee, "name"));
            data.addProperty("phone", str(employee, "phone"));
            data.addProperty("email", str(employee, "email"));
            data.addProperty("avatar", str(employee, "avatar"));
            data.addProperty("gender", str(employee, "gender"));
            data.addProperty("sign", str(employee, "sign"));
            data.addProperty("organize", departmentName(store, integer(employee, "organize", 0)));
            data.addProperty("title", str(employee, "position"));
            return data;
        });

        // 1 when the employee leads a department, else 0.
        server.route("/app_organize_is_leader", call -> {
            JsonObject employee = call.has("employee_id")
                    ? employee(store, call.tenantId(), call.integer("employee_id", 0)) : call.me();
            return employee != null && bool(employee, "is_leader") ? 1 : 0;
        });

        // Whether the caller leads a department (EasyHttp reads data as a Boolean).
        server.route("/organize_is_self_leader", call -> call.me() != null && bool(call.me(), "is_leader"));

        // ---- IM groups ----

        server.route("/im_my_group", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject group : myGroups(store, call)) {
                data.add(group(group));
            }
            return data;
        });

        server.route("/im_groupname_search", call -> {
            String keyword = call.str("group_name").trim();
            JsonArray data = new JsonArray();
            for (JsonObject group : myGroups(store, call)) {
                if (!keyword.isEmpty() && str(group, "group_name").contains(keyword)) {
                    data.add(group(group));
                }
            }
            return data;
        });

        server.route("/im_group_create", call -> {
            String name = call.str("group_name").trim();
            if (name.isEmpty()) {
                throw new ApiException(1, "群组名称不能为空！");
            }
            Set<Integer> members = new LinkedHashSet<>(ids(call, "employee_ids"));
            if (members.isEmpty()) {
                throw new ApiException(1, "群组成员不能为空！");
            }
            members.add(call.myId());
            JsonArray memberIds = new JsonArray();
            for (int id : members) {
                if (employee(store, call.tenantId(), id) == null) {
                    throw new ApiException(1, "群组成员不存在");
                }
                memberIds.add(id);
            }
            JsonObject row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("group_name", name);
            row.addProperty("group_avatar", "");
            row.addProperty("group_type", call.has("group_type") ? call.str("group_type") : "1");
            row.addProperty("owner_id", call.myId());
            row.add("member_ids", memberIds);
            store.insert("im_groups", row);
            row.addProperty("group_id", String.valueOf(10000 + integer(row, "id", 0)));
            call.message = "创建成功";
            return group(row);
        });

        // The members of a group (bean GroupMemberList).
        server.route("/im_group_list", call -> {
            JsonObject group = groupOf(store, call);
            JsonArray data = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("member_ids")) {
                JsonObject employee = employee(store, call.tenantId(), id.getAsInt());
                if (employee != null) {
                    JsonObject member = new JsonObject();
                    member.addProperty("id", id.getAsInt());
                    member.addProperty("name", str(employee, "name"));
                    member.addProperty("avatar", str(employee, "avatar"));
                    member.addProperty("organize_name", departmentName(store, integer(employee, "organize", 0)));
                    data.add(member);
                }
            }
            return data;
        });

        // A new name and/or avatar (upload_file in Base64 with upload_file_ext).
        server.route("/im_group_update", call -> {
            JsonObject group = groupOf(store, call);
            requireMember(call, group);
            if (call.has("group_name")) {
                String name = call.str("group_name").trim();
                if (name.isEmpty()) {
                    throw new ApiException(1, "群组名称不能为空！");
                }
                group.addProperty("group_name", name);
            }
            if (call.has("upload_file")) {
                byte[] image;
                try {
                    image = java.util.Base64.getMimeDecoder().decode(call.str("upload_file"));
                } catch (IllegalArgumentException e) {
                    throw new ApiException(1, "头像文件有误");
                }
                String ext = call.has("upload_file_ext") ? call.str("upload_file_ext") : "png";
                String key = store.putFile("group_" + str(group, "group_id") + "." + ext, image);
                group.addProperty("group_avatar", fileUrl(key));
            }
            call.message = "修改成功";
            return group(group);
        });

        server.route("/im_user_in", call -> {
            JsonObject group = groupOf(store, call);
            requireMember(call, group);
            if ("3".equals(str(group, "group_type"))) {
                throw new ApiException(1, "该群不能添加成员");
            }
            List<Integer> added = ids(call, "employee_ids");
            if (added.isEmpty()) {
                throw new ApiException(1, "请选择要添加的成员");
            }
            JsonArray members = group.getAsJsonArray("member_ids");
            for (int id : added) {
                if (employee(store, call.tenantId(), id) == null) {
                    throw new ApiException(1, "群组成员不存在");
                }
                if (!contains(members, id)) {
                    members.add(id);
                }
            }
            call.message = "添加成功";
            return group(group);
        });

        server.route("/im_user_out", call -> {
            JsonObject group = groupOf(store, call);
            requireMember(call, group);
            if ("3".equals(str(group, "group_type"))) {
                throw new ApiException(1, "不能退出该群");
            }
            JsonArray members = group.getAsJsonArray("member_ids");
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsInt() == call.myId()) {
                    members.remove(i);
                }
            }
            if (members.size() == 0) {
                store.delete("im_groups", group);
            } else if (integer(group, "owner_id", 0) == call.myId()) {
                group.addProperty("owner_id", members.get(0).getAsInt());
            }
            call.message = "已退出该群";
            return null;
        });
    }

    // ---- organisation ----

    static List<JsonObject> departments(Store store, int tenantId) {
        return store.where("departments", d -> integer(d, "tenant_id", 0) == tenantId);
    }

    /** The department and every department below it. */
    static Set<Integer> subtree(Store store, int tenantId, int departmentId) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(departmentId);
        List<JsonObject> departments = departments(store, tenantId);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject department : departments) {
                if (ids.contains(integer(department, "tree_pid", 0)) && ids.add(integer(department, "id", 0))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    static List<JsonObject> employeesUnder(Store store, int tenantId, int departmentId) {
        Set<Integer> departments = subtree(store, tenantId, departmentId);
        return store.where("employees", e -> integer(e, "tenant_id", 0) == tenantId
                && departments.contains(integer(e, "organize", 0)));
    }

    /** A department as bean Structure reads it: its people counted over its whole subtree. */
    private static JsonObject structure(Store store, int tenantId, JsonObject department) {
        JsonObject row = new JsonObject();
        row.addProperty("id", integer(department, "id", 0));
        row.addProperty("name", str(department, "name"));
        row.addProperty("tree_pid", integer(department, "tree_pid", 0));
        JsonArray members = new JsonArray();
        for (JsonObject employee : employeesUnder(store, tenantId, integer(department, "id", 0))) {
            members.add(integer(employee, "id", 0));
        }
        row.addProperty("count", members.size());
        row.add("children_employee_ids", members);
        return row;
    }

    static String departmentName(Store store, int departmentId) {
        JsonObject department = store.byId("departments", departmentId);
        return department == null ? "" : str(department, "name");
    }

    /** An employee of the company, or null. */
    static JsonObject employee(Store store, int tenantId, int id) {
        return store.first("employees", e -> integer(e, "id", 0) == id && integer(e, "tenant_id", 0) == tenantId);
    }

    /** An employee as a ContactList.Contact: id, name, avatar, organize (the department's name), letter. */
    static JsonObject contact(Store store, JsonObject employee) {
        JsonObject row = new JsonObject();
        row.addProperty("id", integer(employee, "id", 0));
        row.addProperty("name", str(employee, "name"));
        row.addProperty("avatar", str(employee, "avatar"));
        row.addProperty("organize", departmentName(store, integer(employee, "organize", 0)));
        row.addProperty("organize_id", integer(employee, "organize", 0));
        row.addProperty("position", str(employee, "position"));
        row.addProperty("phone", str(employee, "phone"));
        row.addProperty("letter", letter(str(employee, "name")));
        return row;
    }

    /** [{"k": letter, "v": [contacts]}] in A–Z order, "#" last, names in pinyin order within a letter. */
    static JsonArray byLetter(Store store, List<JsonObject> employees) {
        List<JsonObject> sorted = new ArrayList<>(employees);
        sorted.sort(byName());
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject employee : sorted) {
            groups.computeIfAbsent(letter(str(employee, "name")), k -> new JsonArray()).add(contact(store, employee));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("k", group.getKey());
            item.add("v", group.getValue());
            data.add(item);
        }
        return data;
    }

    /** By initial ("#" last), then by the name's GB2312 bytes, which follow pinyin for common hanzi. */
    static Comparator<JsonObject> byName() {
        return (a, b) -> {
            String la = letter(str(a, "name"));
            String lb = letter(str(b, "name"));
            if (!la.equals(lb)) {
                return la.equals("#") ? 1 : lb.equals("#") ? -1 : la.compareTo(lb);
            }
            byte[] x = str(a, "name").getBytes(GB2312);
            byte[] y = str(b, "name").getBytes(GB2312);
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                if (x[i] != y[i]) {
                    return (x[i] & 0xff) - (y[i] & 0xff);
                }
            }
            return x.length - y.length;
        };
    }

    /** The pinyin initial of a name's first character (A–Z), "#" when it has none. */
    static String letter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        if (first < 128) {
            return Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
        }
        byte[] bytes = String.valueOf(first).getBytes(GB2312);
        if (bytes.length < 2) {
            return "#";
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        for (int i = 0; i < GB_LETTERS.length(); i++) {
            if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                return String.valueOf(GB_LETTERS.charAt(i));
            }
        }
        return "#";
    }

    // ---- IM groups ----

    private static List<JsonObject> myGroups(Store store, Call call) {
        return store.where("im_groups", g -> integer(g, "tenant_id", 0) == call.tenantId()
                && contains(g.getAsJsonArray("member_ids"), call.myId()));
    }

    private static JsonObject groupOf(Store store, Call call) throws ApiException {
        String groupId = call.str("group_id");
        JsonObject group = store.first("im_groups", g -> integer(g, "tenant_id", 0) == call.tenantId()
                && str(g, "group_id").equals(groupId));
        if (group == null) {
            throw new ApiException(1, "群组不存在");
        }
        return group;
    }

    private static void requireMember(Call call, JsonObject group) throws ApiException {
        if (!contains(group.getAsJsonArray("member_ids"), call.myId())) {
            throw new ApiException(1, "您不是该群成员");
        }
    }

    /** A group as bean GroupList.Group reads it. */
    private static JsonObject group(JsonObject row) {
        JsonObject group = new JsonObject();
        group.addProperty("id", integer(row, "id", 0));
        group.addProperty("group_id", str(row, "group_id"));
        group.addProperty("group_name", str(row, "group_name"));
        group.addProperty("group_avatar", str(row, "group_avatar"));
        group.addProperty("group_type", str(row, "group_type"));
        group.addProperty("num", String.valueOf(row.getAsJsonArray("member_ids").size()));
        group.addProperty("owner_id", integer(row, "owner_id", 0));
        return group;
    }

    // ---- small helpers shared by the office paths ----

    static boolean contains(JsonArray array, int id) {
        if (array == null) {
            return false;
        }
        for (JsonElement element : array) {
            if (element.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** Ids sent as a number, a JSON array (of ids or of {"id"} objects), one in a string, or "1,2,3". */
    static List<Integer> ids(Call call, String key) throws ApiException {
        List<Integer> ids = new ArrayList<>();
        if (!call.has(key)) {
            return ids;
        }
        JsonElement value = call.json(key);
        try {
            if (value.isJsonArray()) {
                for (JsonElement element : value.getAsJsonArray()) {
                    // An entry may also be a picked contact {"id": "12", "name": ...}.
                    JsonElement id = element.isJsonObject() ? element.getAsJsonObject().get("id") : element;
                    ids.add((int) Double.parseDouble(id.getAsString().trim()));
                }
            } else {
                for (String part : value.getAsString().split(",")) {
                    if (!part.trim().isEmpty()) {
                        ids.add((int) Double.parseDouble(part.trim()));
                    }
                }
            }
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            throw new ApiException(1, "参数错误: " + key);
        }
        return ids;
    }

    static JsonArray intArray(List<Integer> ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            array.add(id);
        }
        return array;
    }

    /** The address of a kept file, its name percent-encoded: "/files/<key>". */
    static String fileUrl(String key) {
        StringBuilder url = new StringBuilder("/files");
        for (String part : key.split("/")) {
            url.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return url.toString();
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int integer(JsonObject row, String key, int fallback) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long longValue(JsonObject row, String key, long fallback) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject row, String key) {
        JsonElement value = row.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return false;
        }
        String text = value.getAsString();
        return text.equals("true") || text.equals("1");
    }
}
