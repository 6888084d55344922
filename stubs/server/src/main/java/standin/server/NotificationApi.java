/*
 * Serves the message-tab routes from Store tables: notify adds rows, and the list and unread-count
 * routes read them back through mine, which keeps the caller's tenant and employee rows and sorts
 * them newest first. Class 10005 stands for the four work sub-classes through inClass.
 * Do-not-disturb comes from notification_settings rows, and the work sub-classes count as on when
 * no row exists. Listing the other classes or the salary slips sets is_read on the rows of the
 * page shown. Marking a notification read also adds the caller to its notice's read_by list. A
 * notice is visible when its organize_ids is empty or names a department on the caller's chain of
 * tree_pid parents.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The message tab's app notifications (by class: assistant, salary, activity, archive, staff care
 * and the work notices of approvals, attendance, meetings and recruitment), salary slips,
 * per-class do-not-disturb, and the company notices. Tables: "notifications" (one row per
 * receiver), "salary_slips", "notification_settings", "notice_classes", "notices".
 */
final class NotificationApi {

    static final int ASSISTANT = 10000;
    static final int SALARY = 10001;
    static final int ACTIVITY = 10002;
    static final int ARCHIVE = 10003;
    static final int STAFF_CARE = 10004;
    /** The work notices as one class; its rows carry one of the four classes below. */
    static final int WORK = 10005;
    static final int WORK_APPROVAL = 10006;
    static final int WORK_ATTENDANCE = 10007;
    static final int WORK_MEETING = 10008;
    static final int WORK_RECRUITMENT = 10009;

    static final int PAGE_SIZE = 10;

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final Map<Integer, String> CLASS_NAMES = new LinkedHashMap<>();

    static {
        CLASS_NAMES.put(ASSISTANT, "云助理");
        CLASS_NAMES.put(SALARY, "工资条");
        CLASS_NAMES.put(ACTIVITY, "活动公告");
        CLASS_NAMES.put(ARCHIVE, "档案袋");
        CLASS_NAMES.put(STAFF_CARE, "员工关怀");
        CLASS_NAMES.put(WORK, "工作通知");
    }

    private static final Map<Integer, String> WORK_NAMES = new LinkedHashMap<>();

    static {
        WORK_NAMES.put(WORK_APPROVAL, "审批通知");
        WORK_NAMES.put(WORK_ATTENDANCE, "考勤通知");
        WORK_NAMES.put(WORK_MEETING, "会议通知");
        WORK_NAMES.put(WORK_RECRUITMENT, "招聘通知");
    }

    private NotificationApi() {
    }

    static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    /**
     * Adds a notification for one employee and returns it. fields may hold title, msg, msg_bold,
     * content, image, employee_name, avatar, doc_id, public_id, helper_id, meeting_id, date,
     * start_at, end_at, place, resume_id, resume_name, interview_time, interview_place.
     */
    static JsonObject notify(Store store, int tenantId, int employeeId, int classType, String notifyType,
                             JsonObject fields) {
        JsonObject row = new JsonObject();
        row.addProperty("tenant_id", tenantId);
        row.addProperty("employee_id", employeeId);
        row.addProperty("class_type", classType);
        row.addProperty("notify_type", notifyType);
        if (fields != null) {
            for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
                row.add(entry.getKey(), entry.getValue());
            }
        }
        row.addProperty("is_read", 0);
        row.addProperty("created_at", now());
        return store.insert("notifications", row);
    }

    static void register(StandInServer server) {
        Store store = server.store();

        server.route("/notification_no_read_app", call -> {
            JsonObject data = new JsonObject();
            int total = 0;
            JsonObject byClass = new JsonObject();
            for (int classType : CLASS_NAMES.keySet()) {
                int unread = unread(store, call, classType, true);
                byClass.addProperty(String.valueOf(classType), unread);
                total += unread;
            }
            data.addProperty("num", total);
            data.add("classes", byClass);
            return data;
        });

        server.route("/notification_app_list", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (int classType : CLASS_NAMES.keySet()) {
                JsonObject latest = latest(store, call, classType);
                if (latest == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", classType);
                row.addProperty("class_type", classType);
                row.addProperty("name", CLASS_NAMES.get(classType));
                row.addProperty("avatar", "");
                row.addProperty("msg", latestText(latest, classType));
                row.addProperty("created_at", str(latest, "created_at"));
                row.addProperty("notify_type", classType == ACTIVITY ? 3 : integer(latest, "notify_type", 0));
                row.addProperty("public_id", integer(latest, "public_id", 0));
                row.addProperty("no_read_num", unread(store, call, classType, false));
                row.addProperty("no_disturbing", setting(store, call, classType));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> str(r, "created_at")).reversed());
            return Store.array(rows);
        });

        server.route("/notification_work_list", call -> {
            int classType = call.integer("class_type", WORK);
            boolean onlyUnread = "un_read".equals(call.str("is_read"));
            List<JsonObject> all = mine(store, call, row -> inClass(integer(row, "class_type", 0), classType));
            int unread = 0;
            JsonArray rows = new JsonArray();
            for (JsonObject row : all) {
                boolean read = integer(row, "is_read", 0) == 1;
                if (!read) {
                    unread++;
                }
                if (!onlyUnread || !read) {
                    rows.add(workItem(row));
                }
            }
            JsonObject page = page(call, rows);
            page.addProperty("un_read", unread);
            return page;
        });

        server.route("/notification_other_list", call -> {
            int classType = call.integer("class_type", 0);
            if (!CLASS_NAMES.containsKey(classType) || classType == WORK || classType == SALARY) {
                throw new ApiException(1, "未知的消息类型");
            }
            List<JsonObject> all = mine(store, call, row -> integer(row, "class_type", 0) == classType);
            JsonArray rows = new JsonArray();
            for (JsonObject row : all) {
                rows.add(row);
            }
            JsonObject page = page(call, rows);
            JsonArray messages = new JsonArray();
            for (JsonElement each : page.getAsJsonArray("data")) {
                JsonObject row = each.getAsJsonObject();
                // Opening the list reads what it shows.
                row.addProperty("is_read", 1);
                messages.add(otherMessage(row));
            }
            page.add("data", messages);
            return page;
        });

        server.route("/notification_salary_list", call -> {
            List<JsonObject> slips = store.where("salary_slips", s -> integer(s, "tenant_id", 0) == call.tenantId()
                    && integer(s, "employee_id", 0) == call.myId());
            slips.sort(Comparator.comparing((JsonObject s) -> str(s, "created_at"))
                    .thenComparing(s -> integer(s, "id", 0)).reversed());
            JsonObject page = page(call, Store.array(slips));
            JsonArray messages = new JsonArray();
            for (JsonElement each : page.getAsJsonArray("data")) {
                JsonObject slip = each.getAsJsonObject();
                slip.addProperty("is_read", 1);
                messages.add(salaryMessage(slip));
            }
            page.add("data", messages);
            return page;
        });

        server.route("/notification_set_read", call -> {
            Set<Integer> ids = new HashSet<>(ApprovalApi.ids(call.json("ids")));
            int count = 0;
            for (JsonObject row : mine(store, call, r -> ids.contains(integer(r, "id", 0)))) {
                row.addProperty("is_read", 1);
                count++;
                int publicId = integer(row, "public_id", 0);
                if (publicId > 0) {
                    markNoticeRead(store, call, publicId);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return data;
        });

        server.route("/notification_all_read", call -> {
            int count = 0;
            for (JsonObject row : mine(store, call, r -> inClass(integer(r, "class_type", 0), WORK))) {
                if (integer(row, "is_read", 0) != 1) {
                    row.addProperty("is_read", 1);
                    count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            call.message = "已全部标为已读";
            return data;
        });

        server.route("/notification_get_no_disturbing", call -> {
            int classType = call.integer("class_type", 0);
            if (!CLASS_NAMES.containsKey(classType)) {
                throw new ApiException(1, "未知的消息类型");
            }
            JsonArray rows = new JsonArray();
            rows.add(setItem(classType, "消息免打扰", setting(store, call, classType)));
            if (classType == WORK) {
                for (Map.Entry<Integer, String> sub : WORK_NAMES.entrySet()) {
                    rows.add(setItem(sub.getKey(), sub.getValue() + "免打扰", setting(store, call, sub.getKey())));
                }
            }
            return rows;
        });

        server.route("/notification_set_no_disturbing", call -> {
            int classType = call.integer("class_type", 0);
            if (!CLASS_NAMES.containsKey(classType) && !WORK_NAMES.containsKey(classType)) {
                throw new ApiException(1, "未知的消息类型");
            }
            int result = call.integer("result", -1);
            if (result != 0 && result != 1) {
                throw new ApiException(1, "参数错误");
            }
            JsonObject row = store.first("notification_settings", s -> integer(s, "tenant_id", 0) == call.tenantId()
                    && integer(s, "employee_id", 0) == call.myId() && integer(s, "class_type", 0) == classType);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("tenant_id", call.tenantId());
                row.addProperty("employee_id", call.myId());
                row.addProperty("class_type", classType);
                store.insert("notification_settings", row);
            }
            row.addProperty("result", result);
            call.message = "保存成功";
            return setItem(classType, WORK_NAMES.containsKey(classType) ? WORK_NAMES.get(classType) + "免打扰" : "消息免打扰", result);
        });

        server.route("/public_personal_class", call -> {
            List<JsonObject> visible = visibleNotices(store, call);
            JsonArray rows = new JsonArray();
            JsonObject all = new JsonObject();
            all.addProperty("id", 0);
            all.addProperty("class_id", 0);
            all.addProperty("name", "全部");
            all.addProperty("num", visible.size());
            rows.add(all);
            List<JsonObject> classes = store.where("notice_classes", c -> integer(c, "tenant_id", 0) == call.tenantId());
            classes.sort(Comparator.comparing((JsonObject c) -> integer(c, "sort", 0)).thenComparing(c -> integer(c, "id", 0)));
            for (JsonObject each : classes) {
                int classId = integer(each, "id", 0);
                JsonObject row = new JsonObject();
                row.addProperty("id", classId);
                row.addProperty("class_id", classId);
                row.addProperty("name", str(each, "name"));
                row.addProperty("num", visible.stream().filter(n -> integer(n, "class_id", 0) == classId).count());
                rows.add(row);
            }
            return rows;
        });

        server.route("/personal_public_list", call -> {
            int classId = call.integer("class_id", 0);
            String keyword = call.str("keyword").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject notice : visibleNotices(store, call)) {
                if (classId > 0 && integer(notice, "class_id", 0) != classId) {
                    continue;
                }
                if (!keyword.isEmpty() && !(str(notice, "title").contains(keyword)
                        || str(notice, "content").contains(keyword) || str(notice, "sender").contains(keyword))) {
                    continue;
                }
                rows.add(noticeItem(store, call, notice));
            }
            int size = call.integer("size", PAGE_SIZE);
            return Store.page(rows, Math.max(1, call.integer("page", 1)), size > 0 ? size : PAGE_SIZE);
        });
    }

    // ---- notifications ----

    /** Whether a row's class belongs to the asked class (10005 takes the four work classes). */
    static boolean inClass(int rowClass, int asked) {
        if (asked == WORK) {
            return WORK_NAMES.containsKey(rowClass);
        }
        return rowClass == asked;
    }

    /** The caller's notifications that pass the test, newest first. */
    private static List<JsonObject> mine(Store store, Call call, Predicate<JsonObject> test) {
        List<JsonObject> rows = store.where("notifications", r -> integer(r, "tenant_id", 0) == call.tenantId()
                && integer(r, "employee_id", 0) == call.myId() && test.test(r));
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "created_at"))
                .thenComparing(r -> integer(r, "id", 0)).reversed());
        return rows;
    }

    /** The newest message of a class (a salary slip for 10001), or null. */
    private static JsonObject latest(Store store, Call call, int classType) {
        if (classType == SALARY) {
            JsonObject newest = null;
            for (JsonObject slip : store.where("salary_slips", s -> integer(s, "tenant_id", 0) == call.tenantId()
                    && integer(s, "employee_id", 0) == call.myId())) {
                if (newest == null || str(slip, "created_at").compareTo(str(newest, "created_at")) > 0) {
                    newest = slip;
                }
            }
            return newest;
        }
        List<JsonObject> rows = mine(store, call, r -> inClass(integer(r, "class_type", 0), classType));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String latestText(JsonObject latest, int classType) {
        if (classType == SALARY) {
            return str(latest, "msg");
        }
        if (classType == WORK) {
            String name = str(latest, "employee_name");
            return (name.isEmpty() ? "" : name + " ") + str(latest, "msg");
        }
        return str(latest, "title").isEmpty() ? str(latest, "msg") : str(latest, "title");
    }

    /**
     * Unread messages of a class (10005: the four work classes). With skipMuted, the classes the
     * caller set to do-not-disturb count nothing, as for the tab badge.
     */
    private static int unread(Store store, Call call, int classType, boolean skipMuted) {
        if (classType == SALARY) {
            if (skipMuted && setting(store, call, SALARY) == 1) {
                return 0;
            }
            return store.where("salary_slips", s -> integer(s, "tenant_id", 0) == call.tenantId()
                    && integer(s, "employee_id", 0) == call.myId() && integer(s, "is_read", 0) != 1).size();
        }
        int count = 0;
        for (JsonObject row : mine(store, call, r -> inClass(integer(r, "class_type", 0), classType))) {
            if (integer(row, "is_read", 0) == 1) {
                continue;
            }
            if (skipMuted && muted(store, call, integer(row, "class_type", 0))) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * A class is muted when its do-not-disturb is on; a work class when the work notices' switch
     * is on and its own switch (on unless turned off) too.
     */
    private static boolean muted(Store store, Call call, int rowClass) {
        if (WORK_NAMES.containsKey(rowClass)) {
            return setting(store, call, WORK) == 1 && setting(store, call, rowClass) == 1;
        }
        return setting(store, call, rowClass) == 1;
    }

    /** The caller's do-not-disturb switch of a class: 1 on, 0 off (work sub-classes default on). */
    private static int setting(Store store, Call call, int classType) {
        JsonObject row = store.first("notification_settings", s -> integer(s, "tenant_id", 0) == call.tenantId()
                && integer(s, "employee_id", 0) == call.myId() && integer(s, "class_type", 0) == classType);
        if (row == null) {
            return WORK_NAMES.containsKey(classType) ? 1 : 0;
        }
        return integer(row, "result", 0);
    }

    private static JsonObject setItem(int classType, String text, int result) {
        JsonObject item = new JsonObject();
        item.addProperty("id", classType);
        item.addProperty("class_type", classType);
        item.addProperty("text", text);
        item.addProperty("result", result);
        return item;
    }

    /** A work notice as WorkList.WorkItem reads it (is_read as "1"/"0"). */
    private static JsonObject workItem(JsonObject row) {
        JsonObject item = row.deepCopy();
        item.addProperty("is_read", String.valueOf(integer(row, "is_read", 0)));
        for (String key : new String[]{"msg", "msg_bold", "title", "employee_name", "avatar", "remark"}) {
            if (!item.has(key)) {
                item.addProperty(key, "");
            }
        }
        if (!item.has("doc_id")) {
            item.addProperty("doc_id", 0);
        }
        return item;
    }

    /** A message of the other classes as BaseMessage.Message reads it. */
    private static JsonObject otherMessage(JsonObject row) {
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(row, "id", 0));
        item.addProperty("created_at", str(row, "created_at"));
        item.addProperty("title", str(row, "title"));
        item.addProperty("content", str(row, "content").isEmpty() ? str(row, "msg") : str(row, "content"));
        item.addProperty("image", str(row, "image"));
        item.addProperty("type", str(row, "notify_type"));
        item.addProperty("notify_type", integer(row, "notify_type", 0));
        item.addProperty("public_id", integer(row, "public_id", 0));
        item.addProperty("helper_id", integer(row, "helper_id", 0));
        return item;
    }

    /**
     * A salary slip as SalaryMessage.Message reads it. The seed row keeps its lines as items
     * {title, amount, kind: "income"|"deduction", is_show}; the reply groups them under the two
     * totals (type 1 rows, shown when folded) with the lines as type 2 rows, and "actual" is the
     * income less the deductions.
     */
    static JsonObject salaryMessage(JsonObject slip) {
        double income = 0;
        double deduction = 0;
        JsonArray incomeLines = new JsonArray();
        JsonArray deductionLines = new JsonArray();
        JsonArray items = slip.has("items") ? slip.getAsJsonArray("items") : new JsonArray();
        for (JsonElement each : items) {
            JsonObject line = each.getAsJsonObject();
            double amount = line.get("amount").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("title", str(line, "title"));
            row.addProperty("money", money(amount));
            row.addProperty("type", 2);
            row.addProperty("is_show", !line.has("is_show") || line.get("is_show").getAsBoolean());
            if ("deduction".equals(str(line, "kind"))) {
                deduction += amount;
                deductionLines.add(row);
            } else {
                income += amount;
                incomeLines.add(row);
            }
        }
        JsonArray field = new JsonArray();
        field.add(total("应发合计", income));
        field.addAll(incomeLines);
        if (deductionLines.size() > 0) {
            field.add(total("扣款合计", deduction));
            field.addAll(deductionLines);
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", integer(slip, "id", 0));
        message.addProperty("created_at", str(slip, "created_at"));
        message.addProperty("date", str(slip, "date"));
        message.addProperty("msg", str(slip, "msg"));
        message.addProperty("description", str(slip, "description"));
        message.addProperty("remark", str(slip, "remark"));
        message.addProperty("actual", money(income - deduction));
        message.add("field", field);
        return message;
    }

    private static JsonObject total(String title, double amount) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("money", money(amount));
        row.addProperty("type", 1);
        row.addProperty("is_show", true);
        return row;
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    // ---- notices ----

    /** The notices of the caller's company addressed to the caller's department (or to all), newest first. */
    private static List<JsonObject> visibleNotices(Store store, Call call) {
        Set<Integer> myDepartments = new HashSet<>();
        int department = integer(call.me(), "organize", 0);
        while (department > 0 && myDepartments.add(department)) {
            JsonObject row = store.byId("departments", department);
            department = row == null ? 0 : integer(row, "tree_pid", 0);
        }
        List<JsonObject> rows = store.where("notices", n -> {
            if (integer(n, "tenant_id", 0) != call.tenantId()) {
                return false;
            }
            JsonArray targets = n.has("organize_ids") ? n.getAsJsonArray("organize_ids") : new JsonArray();
            if (targets.size() == 0) {
                return true;
            }
            for (JsonElement target : targets) {
                if (myDepartments.contains(target.getAsInt())) {
                    return true;
                }
            }
            return false;
        });
        rows.sort(Comparator.comparing((JsonObject n) -> str(n, "created_at"))
                .thenComparing(n -> integer(n, "id", 0)).reversed());
        return rows;
    }

    private static JsonObject noticeItem(Store store, Call call, JsonObject notice) {
        int id = integer(notice, "id", 0);
        JsonObject noticeClass = store.byId("notice_classes", integer(notice, "class_id", 0));
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("public_id", id);
        item.addProperty("title", str(notice, "title"));
        item.addProperty("content", str(notice, "content"));
        item.addProperty("sender", str(notice, "sender"));
        item.addProperty("class_name", noticeClass == null ? "" : str(noticeClass, "name"));
        item.addProperty("created_at", str(notice, "created_at"));
        item.addProperty("image", str(notice, "image"));
        item.addProperty("is_attachment", notice.has("attachments") && notice.getAsJsonArray("attachments").size() > 0);
        item.addProperty("is_read", readers(notice).contains(new JsonPrimitive(call.myId())) ? 1 : 0);
        return item;
    }

    private static JsonArray readers(JsonObject notice) {
        if (!notice.has("read_by")) {
            notice.add("read_by", new JsonArray());
        }
        return notice.getAsJsonArray("read_by");
    }

    private static void markNoticeRead(Store store, Call call, int noticeId) {
        JsonObject notice = store.byId("notices", noticeId);
        if (notice != null && integer(notice, "tenant_id", 0) == call.tenantId()) {
            JsonArray readers = readers(notice);
            JsonPrimitive me = new JsonPrimitive(call.myId());
            if (!readers.contains(me)) {
                readers.add(me);
            }
        }
    }

    // ---- small helpers ----

    private static JsonObject page(Call call, JsonArray rows) {
        return Store.page(rows, Math.max(1, call.integer("page", 1)), PAGE_SIZE);
    }

    static int integer(JsonObject row, String key, int fallback) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(value.getAsString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
