package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Applications and approvals: the form catalogue ("approval_categories", "approval_forms"),
 * submitting, editing and withdrawing applications, the auditors' decisions, attachments, and the
 * lists of my applications, of those waiting for me, those I handled and those copied to me
 * ("approval_applies"). An application waits with one auditor at a time: the department leaders
 * up the tree from the applicant, then the form's own auditors ("auditor_ids"); when no one is
 * left it is approved. Each step notifies the people concerned (work notices of class 10006).
 */
final class ApprovalApi {

    static final String PENDING = "pending";
    static final String ACTIVE = "active";
    static final String REJECT = "reject";
    static final String OBSOLETED = "obsoleted";
    static final String EDITING = "editing";

    private ApprovalApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();

        server.route("/approval_form_category_list", call -> {
            boolean withForms = call.integer("with_forms", 0) == 1;
            boolean onlyEnabled = call.integer("enable", 0) == 1;
            boolean dropEmpty = call.integer("filter_category", 0) == 1;
            List<JsonObject> categories = store.where("approval_categories", c -> integer(c, "tenant_id") == call.tenantId());
            categories.sort(Comparator.comparing((JsonObject c) -> integer(c, "sort")).thenComparing(c -> integer(c, "id")));
            JsonArray rows = new JsonArray();
            for (JsonObject category : categories) {
                JsonArray forms = new JsonArray();
                for (JsonObject form : forms(store, call.tenantId(), f -> integer(f, "category_id") == integer(category, "id"))) {
                    if (!onlyEnabled || integer(form, "enabled") == 1) {
                        forms.add(formItem(form));
                    }
                }
                if (dropEmpty && forms.size() == 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(category, "id"));
                row.addProperty("name", str(category, "name"));
                row.addProperty("is_hr", integer(category, "is_hr"));
                row.add("forms", withForms ? forms : new JsonArray());
                rows.add(row);
            }
            return rows;
        });

        server.route("/approval_form_apply_auditor_list", call -> {
            JsonArray contacts = new JsonArray();
            for (JsonObject employee : auditorChoices(store, call)) {
                contacts.add(contact(store, employee));
            }
            return contacts;
        });

        server.route("/approval_form_apply_submit", call -> {
            JsonObject form = usableForm(store, call, call.integer("form_id", 0));
            JsonObject filled = filled(call);
            checkOvertime(store, call, form, filled, 0);
            JsonObject auditor = firstAuditor(store, call, call.myId(), form);
            JsonObject apply = newApply(store, call, form, filled);
            addCopies(store, apply, ids(firstOf(call, "carbon_copy", "copy", "copy_ids", "receivers")), call.me());
            if (call.has("associated")) {
                apply.add("associated", call.json("associated"));
            }
            startFlow(store, call, apply, auditor);
            call.message = "提交成功";
            return applyReply(apply);
        });

        server.route("/approval_form_edit_apply_submit", call -> {
            JsonObject apply = myApply(store, call, call.integer("apply_id", 0));
            String status = str(apply, "status");
            if (!EDITING.equals(status) && !PENDING.equals(status)) {
                throw new ApiException(1, "该申请已结束，不能修改");
            }
            JsonObject form = usableForm(store, call, integer(apply, "form_id"));
            JsonObject filled = call.has("filled") ? filled(call) : apply.getAsJsonObject("filled");
            checkOvertime(store, call, form, filled, integer(apply, "id"));
            JsonObject auditor = firstAuditor(store, call, call.myId(), form);
            apply.add("filled", filled);
            apply.add("queue", new JsonArray());
            apply.add("acted", new JsonArray());
            record(apply, call.me(), "edit", "");
            startFlow(store, call, apply, auditor);
            call.message = "提交成功";
            return applyReply(apply);
        });

        server.route("/approval_form_cancel_apply_submit", call -> {
            int formerId = call.integer("former_apply_id", call.integer("apply_id", 0));
            JsonObject former = myApply(store, call, formerId);
            if (!ACTIVE.equals(str(former, "status"))) {
                throw new ApiException(1, "只有审批通过的申请才能撤销");
            }
            if (store.first("approval_applies", a -> integer(a, "former_apply_id") == formerId
                    && PENDING.equals(str(a, "status"))) != null) {
                throw new ApiException(1, "该申请的撤销正在审批中");
            }
            String reason = call.required("cancel_reason", "请填写撤销理由");
            JsonObject form = form(store, call.tenantId(), integer(former, "form_id"));
            JsonObject auditor = firstAuditor(store, call, call.myId(), form);
            JsonObject apply = newApply(store, call, form, former.getAsJsonObject("filled").deepCopy());
            apply.addProperty("title", str(former, "title") + "(撤销)");
            apply.addProperty("former_apply_id", formerId);
            apply.addProperty("cancel_reason", reason);
            startFlow(store, call, apply, auditor);
            call.message = "撤销申请已提交";
            return applyReply(apply);
        });

        server.route("/approval_form_apply_approve", call -> approve(store, call));

        StandInServer.Route upload = call -> {
            JsonElement file = call.params.get("file");
            if (file == null || !file.isJsonObject()) {
                throw new ApiException(1, "请选择要上传的文件");
            }
            String name = call.has("file_name") ? call.str("file_name") : file.getAsJsonObject().get("name").getAsString();
            byte[] content = Base64.getDecoder().decode(file.getAsJsonObject().get("base64").getAsString());
            String address = "/files/" + store.putFile(name, content);
            JsonObject row = new JsonObject();
            row.addProperty("tenant_id", call.tenantId());
            row.addProperty("employee_id", call.myId());
            row.addProperty("kind", call.path.equals("/upload_report_attachment") ? "report" : "approval");
            row.addProperty("name", name);
            row.addProperty("size", content.length);
            row.addProperty("address", address);
            row.addProperty("created_at", NotificationApi.now());
            store.insert("approval_files", row);
            call.message = "上传成功";
            // The app keeps data as the attachment's id and hands it to the page, which shows the
            // file by its address: so the id is the address.
            return address;
        };
        server.route("/approval_apply_upload_file", upload);
        server.route("/upload_report_attachment", upload);

        server.route("/app_approval_form_apply_my_pending_list", call -> list(store, call,
                a -> integer(a, "proposer_id") == call.myId() && PENDING.equals(str(a, "status")),
                a -> str(a, "proposer_time"), a -> str(a, "proposer_time")));

        server.route("/app_approval_form_apply_my_finished_list", call -> list(store, call,
                a -> integer(a, "proposer_id") == call.myId() && !PENDING.equals(str(a, "status")),
                a -> str(a, "finished_at"), a -> str(a, "proposer_time")));

        server.route("/app_approval_form_apply_auditing_list", call -> list(store, call,
                a -> integer(a, "auditor_id") == call.myId() && PENDING.equals(str(a, "status")),
                a -> str(map(a, "received"), String.valueOf(call.myId())),
                a -> str(map(a, "received"), String.valueOf(call.myId()))));

        server.route("/app_approval_form_apply_audited_list", call -> list(store, call,
                a -> map(a, "audited").has(String.valueOf(call.myId())),
                a -> str(map(a, "audited"), String.valueOf(call.myId())),
                a -> str(map(a, "received"), String.valueOf(call.myId()))));

        server.route("/app_approval_form_apply_copy_list", call -> list(store, call,
                a -> map(a, "copied").has(String.valueOf(call.myId())),
                a -> str(map(a, "copied"), String.valueOf(call.myId())),
                a -> str(map(a, "copied"), String.valueOf(call.myId()))));
    }

    // ---- the decisions ----

    /**
     * The action comes with the page's JSON as "action" (or "type"): agree (the default, also
     * is_submit), refuse (refuse_to / refuseTo "proposer" returns it for changes, "previous" to
     * the auditor before), comment, suspend (countersign: "suspends" ids get it first, then it
     * comes back) or transfer (to auditor_id). "receivers" ({id: name}) are copied in.
     */
    private static Object approve(Store store, Call call) throws ApiException {
        JsonObject apply = apply(store, call, call.integer("apply_id", 0));
        JsonObject me = call.me();
        String action = call.has("action") ? call.str("action") : call.has("type") ? call.str("type") : "agree";
        if (call.integer("is_submit", 0) == 1) {
            action = "agree";
        }
        String comment = call.has("comment") ? call.str("comment") : call.str("text");
        List<Integer> receivers = ids(call.json("receivers"));

        if ("comment".equals(action)) {
            if (comment.trim().isEmpty()) {
                throw new ApiException(1, "请填写评论内容");
            }
            record(apply, me, "comment", comment);
            if (integer(apply, "proposer_id") != call.myId()) {
                tell(store, apply, integer(apply, "proposer_id"), "5", me, "评论了您的" + formName(store, apply) + "：" + comment);
            }
            call.message = "评论成功";
            return applyReply(apply);
        }
        if (!PENDING.equals(str(apply, "status")) || integer(apply, "auditor_id") != call.myId()) {
            throw new ApiException(1, "该申请已处理，或您不是当前审批人");
        }
        JsonObject form = form(store, call.tenantId(), integer(apply, "form_id"));
        String now = NotificationApi.now();
        switch (action) {
            case "agree":
                JsonArray queue = queue(apply);
                JsonObject next = null;
                if (queue.size() > 0) {
                    next = employee(store, call.tenantId(), queue.get(0).getAsInt());
                } else if (call.has("auditor_id")) {
                    next = chosenAuditor(store, call, integer(apply, "proposer_id"));
                } else if (!nextAuditors(store, apply, form, me).isEmpty()) {
                    throw new ApiException(1, "请选择下一级审批人");
                }
                if (call.has("filled") && call.json("filled").isJsonObject()) {
                    JsonObject filled = apply.getAsJsonObject("filled");
                    for (Map.Entry<String, JsonElement> entry : call.json("filled").getAsJsonObject().entrySet()) {
                        filled.add(entry.getKey(), entry.getValue());
                    }
                }
                record(apply, me, "agree", comment);
                acted(apply).add(call.myId());
                map(apply, "audited").addProperty(String.valueOf(call.myId()), now);
                addCopies(store, apply, receivers, me);
                if (queue.size() > 0) {
                    queue.remove(0);
                }
                if (next != null) {
                    moveTo(store, apply, next);
                } else {
                    finish(store, apply, ACTIVE, me);
                }
                call.message = "审批成功";
                break;
            case "refuse":
            case "reject":
                record(apply, me, "refuse", comment);
                map(apply, "audited").addProperty(String.valueOf(call.myId()), now);
                String to = call.has("refuse_to") ? call.str("refuse_to") : call.str("refuseTo");
                JsonObject previous = "previous".equals(to) ? previousAuditor(store, apply, call.myId()) : null;
                if (previous != null) {
                    moveTo(store, apply, previous);
                } else if ("proposer".equals(to) || "previous".equals(to)) {
                    finish(store, apply, EDITING, me);
                } else {
                    finish(store, apply, REJECT, me);
                }
                call.message = "已驳回";
                break;
            case "suspend":
                List<Integer> signers = ids(call.has("suspends") ? call.json("suspends") : call.json("receivers"));
                if (signers.isEmpty()) {
                    throw new ApiException(1, "请选择加签人");
                }
                List<JsonObject> people = new ArrayList<>();
                for (int id : signers) {
                    JsonObject person = employee(store, call.tenantId(), id);
                    if (person == null || id == call.myId() || id == integer(apply, "proposer_id")) {
                        throw new ApiException(1, "加签人不能是本人、申请人或不存在的员工");
                    }
                    people.add(person);
                }
                record(apply, me, "suspend", comment);
                map(apply, "audited").addProperty(String.valueOf(call.myId()), now);
                JsonArray rest = new JsonArray();
                for (int i = 1; i < people.size(); i++) {
                    rest.add(integer(people.get(i), "id"));
                }
                rest.add(call.myId());
                rest.addAll(queue(apply));
                apply.add("queue", rest);
                moveTo(store, apply, people.get(0));
                call.message = "加签成功";
                break;
            case "transfer":
                if (!call.has("auditor_id")) {
                    throw new ApiException(1, "请选择转交人");
                }
                JsonObject target = chosenAuditor(store, call, integer(apply, "proposer_id"));
                if (integer(target, "id") == call.myId()) {
                    throw new ApiException(1, "不能转交给自己");
                }
                record(apply, me, "transfer", comment);
                map(apply, "audited").addProperty(String.valueOf(call.myId()), now);
                moveTo(store, apply, target);
                call.message = "已转交";
                break;
            default:
                throw new ApiException(1, "不支持的操作: " + action);
        }
        return applyReply(apply);
    }

    /**
     * The first auditor of an application of the proposer: the chosen auditor_id; none (null)
     * when no one is there to choose, so it is approved at once; the reply "请选择审批人" when a
     * choice is due but none came.
     */
    private static JsonObject firstAuditor(Store store, Call call, int proposerId, JsonObject form) throws ApiException {
        if (call.has("auditor_id")) {
            return chosenAuditor(store, call, proposerId);
        }
        if (!firstAuditors(store, call.me(), form).isEmpty()) {
            throw new ApiException(1, "请选择审批人");
        }
        return null;
    }

    /** Sends a new or changed application on its way: to its first auditor, or approved when there is none. */
    private static void startFlow(Store store, Call call, JsonObject apply, JsonObject auditor) {
        apply.addProperty("status", PENDING);
        apply.addProperty("finished_at", "");
        record(apply, call.me(), "submit", "");
        if (auditor != null) {
            moveTo(store, apply, auditor);
        } else {
            finish(store, apply, ACTIVE, null);
        }
    }

    private static JsonObject chosenAuditor(Store store, Call call, int proposerId) throws ApiException {
        JsonObject auditor = employee(store, call.tenantId(), call.integer("auditor_id", 0));
        if (auditor == null) {
            throw new ApiException(1, "审批人不存在");
        }
        if (integer(auditor, "id") == proposerId) {
            throw new ApiException(1, "不能选择申请人自己审批");
        }
        return auditor;
    }

    /** The application now waits with this auditor, who is told so. */
    private static void moveTo(Store store, JsonObject apply, JsonObject auditor) {
        int id = integer(auditor, "id");
        apply.addProperty("status", PENDING);
        apply.addProperty("auditor_id", id);
        map(apply, "received").addProperty(String.valueOf(id), NotificationApi.now());
        JsonObject proposer = employee(store, integer(apply, "tenant_id"), integer(apply, "proposer_id"));
        String what = integer(apply, "former_apply_id") > 0 ? "撤销申请" : formName(store, apply);
        tell(store, apply, id, "1", proposer, "提交了" + what + "，请您审批");
    }

    /** The application is decided; the applicant is told. An approved withdrawal voids the application it withdraws. */
    private static void finish(Store store, JsonObject apply, String status, JsonObject by) {
        String now = NotificationApi.now();
        apply.addProperty("status", status);
        apply.addProperty("auditor_id", 0);
        apply.add("queue", new JsonArray());
        apply.addProperty("finished_at", now);
        String what = formName(store, apply);
        int proposer = integer(apply, "proposer_id");
        int formerId = integer(apply, "former_apply_id");
        if (formerId > 0 && ACTIVE.equals(status)) {
            JsonObject former = store.byId("approval_applies", formerId);
            if (former != null) {
                former.addProperty("status", OBSOLETED);
                former.addProperty("finished_at", now);
            }
            what = "撤销申请";
        }
        if (by == null || integer(by, "id") == proposer) {
            return;
        }
        switch (status) {
            case ACTIVE:
                tell(store, apply, proposer, "2", by, "您的" + what + "已审批通过");
                break;
            case REJECT:
                tell(store, apply, proposer, "3", by, "您的" + what + "被驳回");
                break;
            case EDITING:
                tell(store, apply, proposer, "6", by, "您的" + what + "被退回修改");
                break;
            default:
                break;
        }
    }

    /** The auditor who acted before the given one (for a refusal back one step), or null. */
    private static JsonObject previousAuditor(Store store, JsonObject apply, int current) {
        JsonArray acted = acted(apply);
        for (int i = acted.size() - 1; i >= 0; i--) {
            int id = acted.get(i).getAsInt();
            if (id != current) {
                return employee(store, integer(apply, "tenant_id"), id);
            }
        }
        return null;
    }

    // ---- who approves ----

    /**
     * The auditors to choose from: for a new application (or a withdrawal) the applicant's first
     * auditors; for a decision on an application (apply_id) those of the next level, none while a
     * countersign queue is waiting.
     */
    private static List<JsonObject> auditorChoices(Store store, Call call) throws ApiException {
        int applyId = call.integer("apply_id", 0);
        if (applyId > 0) {
            JsonObject apply = apply(store, call, applyId);
            if (queue(apply).size() > 0) {
                return new ArrayList<>();
            }
            return nextAuditors(store, apply, form(store, call.tenantId(), integer(apply, "form_id")), call.me());
        }
        int formId = call.integer("form_id", 0);
        int formerId = call.integer("former_apply_id", 0);
        if (formId == 0 && formerId > 0) {
            formId = integer(apply(store, call, formerId), "form_id");
        }
        return firstAuditors(store, call.me(), usableForm(store, call, formId));
    }

    private static List<JsonObject> firstAuditors(Store store, JsonObject applicant, JsonObject form) {
        Set<Integer> skip = new HashSet<>();
        skip.add(integer(applicant, "id"));
        return auditorsFrom(store, form, integer(applicant, "tenant_id"), integer(applicant, "organize"), skip);
    }

    /** Above the auditor who decides now, skipping the applicant and everyone who has agreed. */
    private static List<JsonObject> nextAuditors(Store store, JsonObject apply, JsonObject form, JsonObject auditor) {
        Set<Integer> skip = new HashSet<>();
        skip.add(integer(apply, "proposer_id"));
        skip.add(integer(auditor, "id"));
        for (JsonElement id : acted(apply)) {
            skip.add(id.getAsInt());
        }
        int department = integer(auditor, "organize");
        if (auditor.has("is_leader") && auditor.get("is_leader").getAsBoolean()) {
            JsonObject row = store.byId("departments", department);
            department = row == null ? 0 : integer(row, "tree_pid");
        }
        return auditorsFrom(store, form, integer(apply, "tenant_id"), department, skip);
    }

    /** The leaders of the first department up from this one that has any; else the form's auditors. */
    private static List<JsonObject> auditorsFrom(Store store, JsonObject form, int tenantId, int department, Set<Integer> skip) {
        Set<Integer> seen = new HashSet<>();
        while (department > 0 && seen.add(department)) {
            int here = department;
            List<JsonObject> leaders = store.where("employees", e -> integer(e, "tenant_id") == tenantId
                    && integer(e, "organize") == here && e.has("is_leader") && e.get("is_leader").getAsBoolean()
                    && !skip.contains(integer(e, "id")));
            if (!leaders.isEmpty()) {
                return leaders;
            }
            JsonObject row = store.byId("departments", department);
            department = row == null ? 0 : integer(row, "tree_pid");
        }
        List<JsonObject> fixed = new ArrayList<>();
        if (form != null && form.has("auditor_ids")) {
            for (JsonElement id : form.getAsJsonArray("auditor_ids")) {
                JsonObject employee = employee(store, tenantId, id.getAsInt());
                if (employee != null && !skip.contains(id.getAsInt())) {
                    fixed.add(employee);
                }
            }
        }
        return fixed;
    }

    // ---- the lists ----

    /**
     * One of the application lists: the caller's rows by the test, filtered by the params the
     * lists send (keyword, form_ids | category_ids, status, proposer_time_from/to,
     * received_time_from/to, associated_apply), newest first by sortKey, 10 a page.
     */
    private static JsonObject list(Store store, Call call, Predicate<JsonObject> test,
                                   Function<JsonObject, String> sortKey, Function<JsonObject, String> receivedKey) {
        String keyword = call.str("keyword").trim();
        Set<Integer> formIds = new HashSet<>(ids(call.json("form_ids")));
        Set<Integer> categoryIds = new HashSet<>(ids(call.json("category_ids")));
        Set<String> statuses = new HashSet<>();
        for (String status : call.str("status").split(",")) {
            if (!status.trim().isEmpty()) {
                statuses.add(status.trim());
            }
        }
        boolean associated = call.integer("associated_apply", 0) == 1;
        List<JsonObject> rows = store.where("approval_applies", a -> {
            if (integer(a, "tenant_id") != call.tenantId() || !test.test(a)) {
                return false;
            }
            if (!keyword.isEmpty() && !(str(a, "proposer_name").contains(keyword) || str(a, "title").contains(keyword)
                    || str(a, "organize_name").contains(keyword) || str(a, "number").contains(keyword))) {
                return false;
            }
            if (!formIds.isEmpty() && !formIds.contains(integer(a, "form_id"))) {
                return false;
            }
            if (formIds.isEmpty() && !categoryIds.isEmpty() && !categoryIds.contains(integer(a, "category_id"))) {
                return false;
            }
            if (!statuses.isEmpty() && !statuses.contains(str(a, "status"))) {
                return false;
            }
            if (associated && !ACTIVE.equals(str(a, "status"))) {
                return false;
            }
            return inRange(str(a, "proposer_time"), call.str("proposer_time_from"), call.str("proposer_time_to"))
                    && inRange(receivedKey.apply(a), call.str("received_time_from"), call.str("received_time_to"));
        });
        rows.sort(Comparator.comparing(sortKey).thenComparing(a -> integer(a, "id")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject apply : rows) {
            items.add(listItem(store, call, apply));
        }
        return Store.page(items, Math.max(1, call.integer("page", 1)), 10);
    }

    /** A date filter on a "yyyy-MM-dd HH:mm" time; an empty bound is open. */
    private static boolean inRange(String time, String from, String to) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        if (!from.isEmpty() && day.compareTo(from.length() > 10 ? from.substring(0, 10) : from) < 0) {
            return false;
        }
        return to.isEmpty() || day.compareTo(to.length() > 10 ? to.substring(0, 10) : to) <= 0;
    }

    /** A row as the list beans read it (ApplyingItem, AppliedItem, ApprovingItem, ApprovedItem, ApprovalCcItem). */
    private static JsonObject listItem(Store store, Call call, JsonObject apply) {
        String me = String.valueOf(call.myId());
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(apply, "id"));
        item.addProperty("form_id", integer(apply, "form_id"));
        item.addProperty("title", str(apply, "title"));
        item.addProperty("number", str(apply, "number"));
        item.addProperty("proposer_name", str(apply, "proposer_name"));
        item.addProperty("proposer_time", str(apply, "proposer_time"));
        item.addProperty("avatar_url", str(apply, "avatar_url"));
        item.addProperty("organize_name", str(apply, "organize_name"));
        item.addProperty("status", statusText(str(apply, "status")));
        String statusText = statusText(str(apply, "status"));
        if (PENDING.equals(str(apply, "status"))) {
            JsonObject auditor = employee(store, integer(apply, "tenant_id"), integer(apply, "auditor_id"));
            if (auditor != null) {
                statusText = "等待" + str(auditor, "name") + "审批";
            }
        }
        item.addProperty("status_text", statusText);
        String received = str(map(apply, "received"), me);
        String copied = str(map(apply, "copied"), me);
        item.addProperty("received_at", !received.isEmpty() ? received : !copied.isEmpty() ? copied : str(apply, "proposer_time"));
        item.addProperty("audited_at", str(map(apply, "audited"), me));
        item.addProperty("finished_at", str(apply, "finished_at"));
        return item;
    }

    static String statusText(String status) {
        switch (status) {
            case PENDING:
                return "审批中";
            case ACTIVE:
                return "审批通过";
            case REJECT:
                return "审批拒绝";
            case OBSOLETED:
                return "已作废";
            case EDITING:
                return "修改中";
            default:
                return status;
        }
    }

    // ---- applications ----

    private static JsonObject newApply(Store store, Call call, JsonObject form, JsonObject filled) {
        JsonObject me = call.me();
        JsonObject department = store.byId("departments", integer(me, "organize"));
        String now = NotificationApi.now();
        JsonObject apply = new JsonObject();
        apply.addProperty("tenant_id", call.tenantId());
        apply.addProperty("form_id", integer(form, "id"));
        apply.addProperty("category_id", integer(form, "category_id"));
        apply.addProperty("title", str(me, "name") + "的" + str(form, "name"));
        apply.addProperty("proposer_id", call.myId());
        apply.addProperty("proposer_name", str(me, "name"));
        apply.addProperty("avatar_url", str(me, "avatar"));
        apply.addProperty("organize_id", integer(me, "organize"));
        apply.addProperty("organize_name", department == null ? "" : str(department, "name"));
        apply.addProperty("proposer_time", now);
        apply.add("filled", filled);
        apply.addProperty("status", PENDING);
        apply.addProperty("auditor_id", 0);
        store.insert("approval_applies", apply);
        apply.addProperty("number", "SP" + now.substring(0, 10).replace("-", "") + String.format("%04d", integer(apply, "id")));
        return apply;
    }

    private static JsonObject applyReply(JsonObject apply) {
        JsonObject data = new JsonObject();
        data.addProperty("id", integer(apply, "id"));
        data.addProperty("title", str(apply, "title"));
        data.addProperty("number", str(apply, "number"));
        data.addProperty("status", str(apply, "status"));
        data.addProperty("status_text", statusText(str(apply, "status")));
        data.addProperty("auditor_id", integer(apply, "auditor_id"));
        return data;
    }

    /** An application of the caller's company, else the reply "申请不存在". */
    private static JsonObject apply(Store store, Call call, int id) throws ApiException {
        JsonObject apply = store.byId("approval_applies", id);
        if (apply == null || integer(apply, "tenant_id") != call.tenantId()) {
            throw new ApiException(1, "申请不存在");
        }
        return apply;
    }

    private static JsonObject myApply(Store store, Call call, int id) throws ApiException {
        JsonObject apply = apply(store, call, id);
        if (integer(apply, "proposer_id") != call.myId()) {
            throw new ApiException(1, "只能操作自己的申请");
        }
        return apply;
    }

    private static JsonObject filled(Call call) {
        JsonElement filled = call.json("filled");
        return filled != null && filled.isJsonObject() ? filled.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /**
     * An overtime form ("加班单") refuses a second application of the same applicant for the same
     * day (filled "date", else the day of "start_time") with code -9, which the app shows as its
     * own popup.
     */
    private static void checkOvertime(Store store, Call call, JsonObject form, JsonObject filled, int self) throws ApiException {
        if (!"加班单".equals(str(form, "preset_name"))) {
            return;
        }
        String day = overtimeDay(filled);
        if (day.isEmpty()) {
            return;
        }
        JsonObject same = store.first("approval_applies", a -> integer(a, "id") != self
                && integer(a, "proposer_id") == call.myId() && integer(a, "tenant_id") == call.tenantId()
                && integer(a, "form_id") == integer(form, "id") && integer(a, "former_apply_id") == 0
                && (PENDING.equals(str(a, "status")) || ACTIVE.equals(str(a, "status")))
                && day.equals(overtimeDay(a.getAsJsonObject("filled"))));
        if (same != null) {
            throw new ApiException(-9, "所选日期已有加班记录");
        }
    }

    private static String overtimeDay(JsonObject filled) {
        String day = str(filled, "date");
        if (day.isEmpty()) {
            day = str(filled, "start_time");
        }
        return day.length() >= 10 ? day.substring(0, 10) : day;
    }

    private static void addCopies(Store store, JsonObject apply, List<Integer> ids, JsonObject by) {
        JsonObject copied = map(apply, "copied");
        for (int id : ids) {
            JsonObject person = employee(store, integer(apply, "tenant_id"), id);
            if (person == null || copied.has(String.valueOf(id))) {
                continue;
            }
            copied.addProperty(String.valueOf(id), NotificationApi.now());
            tell(store, apply, id, "4", by, "抄送给您一份" + formName(store, apply));
        }
    }

    private static void record(JsonObject apply, JsonObject who, String action, String comment) {
        if (!apply.has("records")) {
            apply.add("records", new JsonArray());
        }
        JsonObject record = new JsonObject();
        record.addProperty("employee_id", integer(who, "id"));
        record.addProperty("name", str(who, "name"));
        record.addProperty("action", action);
        record.addProperty("comment", comment);
        record.addProperty("time", NotificationApi.now());
        apply.getAsJsonArray("records").add(record);
    }

    /** A work notice about the application (class 10006, doc_id = the application) to one employee. */
    private static void tell(Store store, JsonObject apply, int to, String notifyType, JsonObject from, String msg) {
        JsonObject fields = new JsonObject();
        fields.addProperty("title", str(apply, "title"));
        fields.addProperty("msg", msg);
        fields.addProperty("msg_bold", str(apply, "number"));
        fields.addProperty("employee_name", from == null ? "" : str(from, "name"));
        fields.addProperty("avatar", from == null ? "" : str(from, "avatar"));
        fields.addProperty("doc_id", integer(apply, "id"));
        NotificationApi.notify(store, integer(apply, "tenant_id"), to, NotificationApi.WORK_APPROVAL, notifyType, fields);
    }

    // ---- forms ----

    private static List<JsonObject> forms(Store store, int tenantId, Predicate<JsonObject> test) {
        List<JsonObject> forms = store.where("approval_forms", f -> integer(f, "tenant_id") == tenantId && test.test(f));
        forms.sort(Comparator.comparing((JsonObject f) -> integer(f, "sort")).thenComparing(f -> integer(f, "id")));
        return forms;
    }

    private static JsonObject form(Store store, int tenantId, int id) {
        JsonObject form = store.byId("approval_forms", id);
        return form != null && integer(form, "tenant_id") == tenantId ? form : null;
    }

    private static JsonObject usableForm(Store store, Call call, int id) throws ApiException {
        JsonObject form = form(store, call.tenantId(), id);
        if (form == null) {
            throw new ApiException(1, "审批单不存在");
        }
        if (integer(form, "enabled") != 1) {
            throw new ApiException(1, str(form, "name") + "已停用，请联系流程管理员");
        }
        return form;
    }

    private static String formName(Store store, JsonObject apply) {
        JsonObject form = store.byId("approval_forms", integer(apply, "form_id"));
        return form == null ? "申请" : str(form, "name");
    }

    /** A form as CategoryList.FormItem reads it. */
    static JsonObject formItem(JsonObject form) {
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(form, "id"));
        item.addProperty("category_id", integer(form, "category_id"));
        item.addProperty("name", str(form, "name"));
        item.addProperty("description", str(form, "description"));
        item.addProperty("preset_name", str(form, "preset_name"));
        item.addProperty("is_preset", integer(form, "is_preset"));
        item.addProperty("enabled", integer(form, "enabled"));
        return item;
    }

    // ---- people ----

    private static JsonObject employee(Store store, int tenantId, int id) {
        return store.first("employees", e -> integer(e, "tenant_id") == tenantId && integer(e, "id") == id);
    }

    /** An employee as ContactList.Contact reads it: id, name, avatar, organize (the department's name). */
    private static JsonObject contact(Store store, JsonObject employee) {
        JsonObject department = store.byId("departments", integer(employee, "organize"));
        JsonObject contact = new JsonObject();
        contact.addProperty("id", integer(employee, "id"));
        contact.addProperty("name", str(employee, "name"));
        contact.addProperty("avatar", str(employee, "avatar"));
        contact.addProperty("organize", department == null ? "" : str(department, "name"));
        contact.addProperty("position", str(employee, "position"));
        return contact;
    }

    // ---- small helpers ----

    /**
     * Employee (or other) ids from what the app and the page send: a JSON array of ids or of
     * {id, ...} objects, an {id: name} object, a "1,2" list, a "[1,2]" string or a single number.
     */
    static List<Integer> ids(JsonElement value) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (value == null || value.isJsonNull()) {
            return new ArrayList<>(ids);
        }
        if (value.isJsonPrimitive()) {
            String text = value.getAsString().trim();
            if (text.startsWith("[") || text.startsWith("{")) {
                return ids(JsonParser.parseString(text));
            }
            for (String part : text.split(",")) {
                addId(ids, part);
            }
        } else if (value.isJsonArray()) {
            for (JsonElement each : value.getAsJsonArray()) {
                if (each.isJsonObject()) {
                    addId(ids, str(each.getAsJsonObject(), "id"));
                } else if (each.isJsonPrimitive()) {
                    addId(ids, each.getAsString());
                }
            }
        } else if (value.isJsonObject()) {
            for (String key : value.getAsJsonObject().keySet()) {
                addId(ids, key);
            }
        }
        return new ArrayList<>(ids);
    }

    private static void addId(Set<Integer> ids, String text) {
        try {
            int id = (int) Double.parseDouble(text.trim());
            if (id > 0) {
                ids.add(id);
            }
        } catch (NumberFormatException e) {
            // not an id
        }
    }

    private static JsonElement firstOf(Call call, String... keys) {
        for (String key : keys) {
            if (call.has(key)) {
                return call.json(key);
            }
        }
        return null;
    }

    private static JsonObject map(JsonObject apply, String key) {
        if (!apply.has(key) || !apply.get(key).isJsonObject()) {
            apply.add(key, new JsonObject());
        }
        return apply.getAsJsonObject(key);
    }

    private static JsonArray queue(JsonObject apply) {
        if (!apply.has("queue") || !apply.get("queue").isJsonArray()) {
            apply.add("queue", new JsonArray());
        }
        return apply.getAsJsonArray("queue");
    }

    private static JsonArray acted(JsonObject apply) {
        if (!apply.has("acted") || !apply.get("acted").isJsonArray()) {
            apply.add("acted", new JsonArray());
        }
        return apply.getAsJsonArray("acted");
    }

    private static int integer(JsonObject row, String key) {
        return NotificationApi.integer(row, key, 0);
    }

    private static String str(JsonObject row, String key) {
        return NotificationApi.str(row, key);
    }
}
