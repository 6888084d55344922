/*
 * Serves the recruitment, work-report and office-WiFi routes from Store tables. register first
 * turns seed day offsets into absolute times and gives history events to resumes that have none,
 * then adds the routes. The resume lists share one filter, sort and page helper. Roles come from
 * reviewer_id and interviewer_id, and whether an interview has begun is a text comparison of
 * "yyyy-MM-dd HH:mm" against now. Rows are changed in place, and the list helper adds an empty
 * array to any row that lacks one. The detail route marks a resume and its events read only after
 * it has built its reply.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The WORK tab pages of the Me-tab area: the recruitment pipeline of the caller (resumes
 * recommended to him, his interviews, the hires), work reports, and the office WiFi list that the
 * scanner uploads.
 *
 * Tables: "resumes" {tenant_id, name, gender 1/2, phone, address, birth_year, work_start_year,
 * education, marital, origin (labels in "archive_options"), suit_title (a "recruit_titles" row),
 * recruiter_id (who added and recommended it), reviewer_id (whom it was recommended to),
 * add_at, recommend_at, resume_evaluate/_remark/_evaluated_at, interviewer_id, interview_start and
 * interview_end "yyyy-MM-dd HH:mm", interview_place, interview_evaluate/_remark/_evaluated_at,
 * joined_at, give_up, attachment [{id, name, source: a file key}], viewed_by}; "resume_events"
 * {tenant_id, resume_id, employee_id, action, type, evaluate, remark, interviewer, interview_time,
 * interview_place, created_at, read_by} (made from the resume when the seed has none for it);
 * "report_templates", "reports" {tenant_id, employee_id, template_id, interval, filled};
 * "wifi_qrcodes" {tenant_id, mark, valid} (the codes the admin console shows) and "office_wifi"
 * {tenant_id, mark, wifi_list [{name, address, level, linked}], employee_id, uploaded_at}, which
 * the attendance area reads for the WiFi clock rule.
 *
 * Seed rows may give "<x>_days_ago" with "<x>_time" ("HH:mm") instead of "<x>_at", a resume
 * "interview_in_days" with "interview_from"/"interview_to" instead of its interview times, and a
 * report "interval_days_ago" instead of its interval: these become dates relative to the day the
 * server starts.
 */
final class RecruitApi {

    private static final DateTimeFormatter SECOND = ProfileApi.SECOND;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final List<String> EVALUATIONS = Arrays.asList("优秀", "良好", "合格", "不合格");

    private RecruitApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        for (JsonObject resume : store.where("resumes", r -> true)) {
            for (String step : new String[]{"add", "recommend", "resume_evaluated", "interview_evaluated", "joined"}) {
                relativeTime(resume, step);
            }
            if (resume.has("interview_in_days")) {
                LocalDate day = LocalDate.now().plusDays(integer(resume, "interview_in_days"));
                resume.addProperty("interview_start", day.format(DAY) + " " + str(resume, "interview_from"));
                resume.addProperty("interview_end", day.format(DAY) + " " + str(resume, "interview_to"));
                resume.remove("interview_in_days");
                resume.remove("interview_from");
                resume.remove("interview_to");
            }
            if (store.first("resume_events", e -> integer(e, "resume_id") == integer(resume, "id")) == null) {
                seedEvents(store, resume);
            }
        }
        for (JsonObject report : store.where("reports", r -> r.has("interval_days_ago"))) {
            LocalDate day = LocalDate.now().minusDays(integer(report, "interval_days_ago"));
            report.addProperty("interval", day.format(DAY));
            report.addProperty("created_at", day.format(DAY) + " 18:00:00");
            report.remove("interval_days_ago");
        }

        // ---- recruitment (EasyHttp: data is the bean) ----

        // status wait: recommended to the caller, not yet evaluated; end: evaluated by him.
        server.route("/resume_recommend_list", call -> {
            boolean done = "end".equals(call.str("status"));
            return list(store, call, r -> integer(r, "reviewer_id") == call.myId()
                            && str(r, "resume_evaluate").isEmpty() != done && (done || !bool(r, "give_up")),
                    done ? "resume_evaluated_at" : "recommend_at", true);
        });

        // Interviews of the caller that have not begun.
        server.route("/resume_wait_interview_list", call -> {
            String now = LocalDateTime.now().format(MINUTE);
            return list(store, call, r -> integer(r, "interviewer_id") == call.myId()
                            && !str(r, "interview_start").isEmpty() && str(r, "interview_evaluate").isEmpty()
                            && str(r, "interview_start").compareTo(now) > 0 && !bool(r, "give_up"),
                    "interview_start", false);
        });

        // status wait: interviews of the caller that have begun and wait for his evaluation; end:
        // interviews he evaluated.
        server.route("/resume_interview_evaluate_list", call -> {
            boolean done = "end".equals(call.str("status"));
            String now = LocalDateTime.now().format(MINUTE);
            return list(store, call, r -> integer(r, "interviewer_id") == call.myId()
                            && !str(r, "interview_start").isEmpty()
                            && str(r, "interview_evaluate").isEmpty() != done
                            && (done || (str(r, "interview_start").compareTo(now) <= 0 && !bool(r, "give_up"))),
                    done ? "interview_evaluated_at" : "interview_end", done);
        });

        // Hired candidates the caller reviewed or interviewed.
        server.route("/resume_joined_list", call -> list(store, call, r -> !str(r, "joined_at").isEmpty()
                && (integer(r, "reviewer_id") == call.myId() || integer(r, "interviewer_id") == call.myId()),
                "joined_at", true));

        // ResumeDetailContainerBean; from "app" marks the resume and its events read by the caller
        // (the reply still shows which events were new).
        server.route("/resume_detail", call -> {
            JsonObject resume = resume(store, call);
            int me = call.myId();
            JsonObject data = new JsonObject();
            data.add("resume_detail", detail(store, call, resume));
            data.addProperty("is_give_up", bool(resume, "give_up"));
            data.addProperty("recommend", integer(resume, "reviewer_id") > 0);
            data.addProperty("admission", !str(resume, "joined_at").isEmpty());
            data.addProperty("can_edit", integer(resume, "recruiter_id") == me);
            data.addProperty("can_interview", integer(resume, "recruiter_id") == me && str(resume, "joined_at").isEmpty());
            data.addProperty("resume_evaluate", resumeEvaluationDue(resume, me));
            data.addProperty("interview_evaluate", interviewEvaluationDue(resume, me));
            data.addProperty("app_view", ContactApi.contains(list(resume, "viewed_by"), me));
            data.addProperty("move_to_new", false);
            JsonArray interviews = new JsonArray();
            if (!str(resume, "interview_start").isEmpty()) {
                interviews.add(interview(store, resume));
            }
            data.add("interviews", interviews);
            JsonArray states = new JsonArray();
            for (JsonObject event : events(store, resume)) {
                JsonObject state = new JsonObject();
                JsonObject actor = ContactApi.employee(store, integer(resume, "tenant_id"), integer(event, "employee_id"));
                state.addProperty("name", actor == null ? "" : str(actor, "name"));
                for (String key : new String[]{"action", "type", "evaluate", "remark", "interviewer",
                        "interview_time", "interview_place", "created_at"}) {
                    state.addProperty(key, str(event, key));
                }
                state.addProperty("is_read", ContactApi.contains(list(event, "read_by"), me) ? 1 : 0);
                states.add(state);
            }
            data.add("dynamic_state", states);
            if ("app".equals(call.str("from"))) {
                addOnce(list(resume, "viewed_by"), me);
                for (JsonObject event : events(store, resume)) {
                    addOnce(list(event, "read_by"), me);
                }
            }
            return data;
        });

        // A message on the resume: {resume_id, remark}.
        server.route("/resume_view", call -> {
            JsonObject resume = resume(store, call);
            String remark = call.required("remark", "请输入留言内容").trim();
            if (remark.length() > 200) {
                throw new ApiException(1, "最多只能输入200个文字");
            }
            JsonObject event = event(resume, call.myId(), "留言", "message", nowText());
            event.addProperty("remark", remark);
            store.insert("resume_events", event);
            call.message = "留言成功";
            return new JsonObject();
        });

        // The caller's evaluation {resume_id, evaluate, remark}: of the resume when one is due
        // from him, else of his interview.
        server.route("/resume_suggest", call -> {
            JsonObject resume = resume(store, call);
            String evaluate = call.str("evaluate");
            if (!EVALUATIONS.contains(evaluate)) {
                throw new ApiException(1, "请选择评价");
            }
            String remark = call.str("remark").trim();
            if (remark.length() > 200) {
                throw new ApiException(1, "最多只能输入200个文字");
            }
            String now = nowText();
            String step;
            if (resumeEvaluationDue(resume, call.myId())) {
                step = "resume";
            } else if (interviewEvaluationDue(resume, call.myId())) {
                step = "interview";
            } else {
                throw new ApiException(1, "该简历当前无需您评价");
            }
            resume.addProperty(step + "_evaluate", evaluate);
            resume.addProperty(step + "_remark", remark);
            resume.addProperty(step + "_evaluated_at", now);
            JsonObject event = event(resume, call.myId(), step.equals("resume") ? "评价了简历" : "评价了面试",
                    step + "_evaluate", now);
            event.addProperty("evaluate", evaluate);
            event.addProperty("remark", remark);
            store.insert("resume_events", event);
            call.message = "评价成功";
            return new JsonObject();
        });

        // ---- work reports ----

        // {template_id, interval, filled}: a new report of the caller; data {report_id}.
        server.route("/create_report", call -> {
            JsonObject template = store.first("report_templates", t -> integer(t, "tenant_id") == call.tenantId()
                    && str(t, "id").equals(call.str("template_id")));
            if (template == null) {
                throw new ApiException(1, "汇报模板不存在");
            }
            String interval = call.required("interval", "请选择汇报周期").trim();
            JsonObject filled = filled(call);
            if (store.first("reports", r -> integer(r, "tenant_id") == call.tenantId()
                    && integer(r, "employee_id") == call.myId() && integer(r, "template_id") == integer(template, "id")
                    && str(r, "interval").equals(interval)) != null) {
                throw new ApiException(1, "该周期的" + str(template, "name") + "已提交，请勿重复提交");
            }
            JsonObject report = new JsonObject();
            report.addProperty("tenant_id", call.tenantId());
            report.addProperty("employee_id", call.myId());
            report.addProperty("template_id", integer(template, "id"));
            report.addProperty("interval", interval);
            report.add("filled", filled);
            report.addProperty("created_at", nowText());
            store.insert("reports", report);
            call.message = "提交成功";
            JsonObject data = new JsonObject();
            data.addProperty("report_id", integer(report, "id"));
            return data;
        });

        // {report_id, filled}: the caller's own report changed.
        server.route("/save_report", call -> {
            JsonObject report = store.first("reports", r -> integer(r, "tenant_id") == call.tenantId()
                    && str(r, "id").equals(call.str("report_id")));
            if (report == null) {
                throw new ApiException(1, "汇报不存在或已删除");
            }
            if (integer(report, "employee_id") != call.myId()) {
                throw new ApiException(1, "只能修改自己的汇报");
            }
            report.add("filled", filled(call));
            report.addProperty("updated_at", nowText());
            call.message = "修改成功";
            JsonObject data = new JsonObject();
            data.addProperty("report_id", integer(report, "id"));
            return data;
        });

        // ---- office WiFi ----

        // ScannerBean {mark: the scanned code, wifi_list, token} → true. The list replaces the one
        // uploaded earlier with the same code.
        server.route("/attendance_upload_wifi_list", call -> {
            String mark = call.str("mark").trim();
            JsonObject code = store.first("wifi_qrcodes", q -> str(q, "mark").equals(mark));
            if (mark.isEmpty() || code == null || !bool(code, "valid")) {
                throw new ApiException(1, "二维码已失效");
            }
            if (integer(code, "tenant_id") != call.tenantId()) {
                throw new ApiException(1, "该二维码不属于当前公司");
            }
            JsonArray wifi = new JsonArray();
            for (JsonElement each : call.array("wifi_list")) {
                if (each.isJsonObject() && !str(each.getAsJsonObject(), "address").isEmpty()) {
                    wifi.add(each);
                }
            }
            if (wifi.size() == 0) {
                throw new ApiException(1, "未获取到WiFi信息");
            }
            JsonObject row = store.first("office_wifi", w -> integer(w, "tenant_id") == call.tenantId()
                    && str(w, "mark").equals(mark));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("tenant_id", call.tenantId());
                row.addProperty("mark", mark);
                store.insert("office_wifi", row);
            }
            row.add("wifi_list", wifi);
            row.addProperty("employee_id", call.myId());
            row.addProperty("uploaded_at", nowText());
            call.message = "上传成功";
            return true;
        });
    }

    // ---------------------------------------------------------------- recruitment

    /** The resume of {resume_id} if it is in the caller's company and he takes part in it. */
    private static JsonObject resume(Store store, Call call) throws ApiException {
        String id = call.str("resume_id");
        JsonObject resume = store.first("resumes", r -> str(r, "id").equals(id)
                && integer(r, "tenant_id") == call.tenantId());
        int me = call.myId();
        if (resume == null || (integer(resume, "reviewer_id") != me && integer(resume, "interviewer_id") != me
                && integer(resume, "recruiter_id") != me)) {
            throw new ApiException(1, "简历不存在或无权查看");
        }
        return resume;
    }

    /**
     * How many resumes wait for the employee: recommended to him and not yet judged, or
     * interviewed by him and not yet evaluated (for the home panel's recruitment badge).
     */
    static int pendingCount(Store store, int tenantId, int employeeId) {
        return store.where("resumes", r -> integer(r, "tenant_id") == tenantId
                && (resumeEvaluationDue(r, employeeId) || interviewEvaluationDue(r, employeeId))).size();
    }

    private static boolean resumeEvaluationDue(JsonObject resume, int me) {
        return integer(resume, "reviewer_id") == me && str(resume, "resume_evaluate").isEmpty() && !bool(resume, "give_up");
    }

    private static boolean interviewEvaluationDue(JsonObject resume, int me) {
        return integer(resume, "interviewer_id") == me && !str(resume, "interview_start").isEmpty()
                && str(resume, "interview_evaluate").isEmpty() && !bool(resume, "give_up")
                && str(resume, "interview_start").compareTo(LocalDateTime.now().format(MINUTE)) <= 0;
    }

    /**
     * RecruitmentListBean: the page ({page, size}) of the caller's resumes that pass the test,
     * ordered by the time field, each with that time as handle_at.
     */
    private static JsonObject list(Store store, Call call, Predicate<JsonObject> test, String timeField, boolean latestFirst) {
        List<JsonObject> rows = store.where("resumes", r -> integer(r, "tenant_id") == call.tenantId() && test.test(r));
        Comparator<JsonObject> byTime = Comparator.comparing(r -> str(r, timeField));
        rows.sort(latestFirst ? byTime.reversed() : byTime);
        int size = Math.max(1, call.integer("size", 20));
        int page = Math.max(1, call.integer("page", 1));
        int total = rows.size();
        int maxPage = Math.max(1, (total + size - 1) / size);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            JsonObject resume = rows.get(i);
            JsonObject item = summary(store, resume);
            item.addProperty("handle_at", seconds(str(resume, timeField)));
            item.addProperty("interview_start", seconds(str(resume, "interview_start")));
            item.addProperty("interview_end", seconds(str(resume, "interview_end")));
            int unread = 0;
            for (JsonObject event : events(store, resume)) {
                if (!ContactApi.contains(list(event, "read_by"), call.myId())) {
                    unread++;
                }
            }
            item.addProperty("is_new", ContactApi.contains(list(resume, "viewed_by"), call.myId()) ? "0" : "1");
            item.addProperty("new_num", String.valueOf(unread));
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("page", page);
        reply.addProperty("perpage", size);
        reply.addProperty("has_more", page < maxPage);
        reply.addProperty("total", total);
        reply.addProperty("max_page", maxPage);
        reply.add("data", data);
        return reply;
    }

    /** The fields a list row and the detail share. */
    private static JsonObject summary(Store store, JsonObject resume) {
        int year = LocalDate.now().getYear();
        JsonObject item = new JsonObject();
        item.addProperty("resume_id", str(resume, "id"));
        item.addProperty("name", str(resume, "name"));
        item.addProperty("origin", str(resume, "origin"));
        item.addProperty("origin_str", ProfileApi.label(store, "origin", str(resume, "origin")));
        item.addProperty("birth_year", str(resume, "birth_year"));
        item.addProperty("age", integer(resume, "birth_year") > 0 ? String.valueOf(year - integer(resume, "birth_year")) : "");
        item.addProperty("gender", ProfileApi.label(store, "gender", str(resume, "gender")));
        item.addProperty("education", str(resume, "education"));
        item.addProperty("education_name", ProfileApi.label(store, "education", str(resume, "education")));
        item.addProperty("work_start_year", str(resume, "work_start_year"));
        item.addProperty("work_year", integer(resume, "work_start_year") > 0
                ? String.valueOf(Math.max(0, year - integer(resume, "work_start_year"))) : "");
        item.addProperty("marital_str", ProfileApi.label(store, "marital", str(resume, "marital")));
        item.addProperty("add_at", str(resume, "add_at"));
        JsonObject title = store.byId("recruit_titles", integer(resume, "suit_title"));
        item.addProperty("suit_title", str(resume, "suit_title"));
        item.addProperty("suit_title_name", title == null ? "" : str(title, "name"));
        item.add("attachment", attachments(store, resume));
        return item;
    }

    private static JsonObject detail(Store store, Call call, JsonObject resume) {
        JsonObject detail = summary(store, resume);
        detail.remove("resume_id");
        detail.addProperty("id", str(resume, "id"));
        detail.addProperty("tenant_id", str(resume, "tenant_id"));
        detail.addProperty("phone", str(resume, "phone"));
        detail.addProperty("address", str(resume, "address"));
        detail.addProperty("gender", str(resume, "gender"));
        detail.addProperty("gender_str", ProfileApi.label(store, "gender", str(resume, "gender")));
        detail.addProperty("marital", str(resume, "marital"));
        detail.addProperty("ext_id", "");
        JsonObject recruiter = ContactApi.employee(store, integer(resume, "tenant_id"), integer(resume, "recruiter_id"));
        detail.addProperty("recruiter", recruiter == null ? "" : str(recruiter, "name"));
        detail.addProperty("recruiter_title", recruiter == null ? "" : str(recruiter, "position"));
        detail.addProperty("recruiter_avatar", recruiter == null ? "" : str(recruiter, "avatar"));
        detail.addProperty("last_interview_time", interviewTime(resume, false));
        detail.addProperty("is_update", "0");
        detail.addProperty("is_new", ContactApi.contains(list(resume, "viewed_by"), call.myId()) ? "0" : "1");
        detail.addProperty("is_receive", integer(resume, "reviewer_id") == call.myId() ? "1" : "0");
        return detail;
    }

    /** The attachments with their file addresses ("/files/...", under the API host) and sizes. */
    private static JsonArray attachments(Store store, JsonObject resume) {
        JsonArray list = new JsonArray();
        for (JsonElement each : list(resume, "attachment")) {
            JsonObject file = each.getAsJsonObject();
            String key = str(file, "source");
            int size = 0;
            try {
                byte[] content = store.file(key);
                size = content == null ? 0 : content.length;
            } catch (IOException e) {
                size = 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", str(file, "id"));
            item.addProperty("name", str(file, "name"));
            item.addProperty("size", size);
            item.addProperty("source", ContactApi.fileUrl(key));
            item.addProperty("thumb", "");
            list.add(item);
        }
        return list;
    }

    private static JsonObject interview(Store store, JsonObject resume) {
        JsonObject interviewer = ContactApi.employee(store, integer(resume, "tenant_id"), integer(resume, "interviewer_id"));
        JsonObject recruiter = ContactApi.employee(store, integer(resume, "tenant_id"), integer(resume, "recruiter_id"));
        boolean begun = str(resume, "interview_start").compareTo(LocalDateTime.now().format(MINUTE)) <= 0;
        int status = !str(resume, "interview_evaluate").isEmpty() ? 2 : begun ? 1 : 0;
        JsonObject item = new JsonObject();
        item.addProperty("id", str(resume, "id"));
        item.addProperty("status", String.valueOf(status));
        item.addProperty("status_name", status == 2 ? "已评价" : status == 1 ? "待评价" : "待面试");
        item.addProperty("interviewer", str(resume, "interviewer_id"));
        item.addProperty("interviewer_name", interviewer == null ? "" : str(interviewer, "name"));
        item.addProperty("initiator", recruiter == null ? "" : str(recruiter, "name"));
        item.addProperty("interviewer_time", interviewTime(resume, true));
        item.addProperty("tenant_id", str(resume, "tenant_id"));
        item.addProperty("resume_id", str(resume, "id"));
        item.addProperty("start_at", seconds(str(resume, "interview_start")));
        item.addProperty("end_at", seconds(str(resume, "interview_end")));
        item.addProperty("date", str(resume, "interview_start").length() >= 10 ? str(resume, "interview_start").substring(0, 10) : "");
        item.addProperty("remark", str(resume, "interview_remark"));
        item.addProperty("place", str(resume, "interview_place"));
        return item;
    }

    /** "yyyy-MM-dd HH:mm:ss~HH:mm:ss" (withSeconds) or "yyyy-MM-dd HH:mm~HH:mm"; "" without one. */
    private static String interviewTime(JsonObject resume, boolean withSeconds) {
        String start = str(resume, "interview_start");
        String end = str(resume, "interview_end");
        if (start.isEmpty()) {
            return "";
        }
        String endClock = end.length() > 11 ? end.substring(11) : end;
        return withSeconds ? seconds(start) + "~" + seconds(endClock) : start + "~" + endClock;
    }

    private static List<JsonObject> events(Store store, JsonObject resume) {
        List<JsonObject> events = store.where("resume_events", e -> integer(e, "resume_id") == integer(resume, "id"));
        events.sort(Comparator.comparing(e -> str(e, "created_at")));
        return events;
    }

    private static JsonObject event(JsonObject resume, int employeeId, String action, String type, String at) {
        JsonObject event = new JsonObject();
        event.addProperty("tenant_id", integer(resume, "tenant_id"));
        event.addProperty("resume_id", integer(resume, "id"));
        event.addProperty("employee_id", employeeId);
        event.addProperty("action", action);
        event.addProperty("type", type);
        event.addProperty("created_at", at);
        JsonArray readBy = new JsonArray();
        readBy.add(employeeId);
        event.add("read_by", readBy);
        return event;
    }

    /** The history of a seed resume, from its steps: added, recommended, evaluated, interviews, hired. */
    private static void seedEvents(Store store, JsonObject resume) {
        JsonObject reviewer = ContactApi.employee(store, integer(resume, "tenant_id"), integer(resume, "reviewer_id"));
        JsonObject interviewer = ContactApi.employee(store, integer(resume, "tenant_id"), integer(resume, "interviewer_id"));
        int recruiter = integer(resume, "recruiter_id");
        JsonArray viewed = list(resume, "viewed_by");
        String[][] steps = {
                {"add_at", "添加了简历", "add"},
                {"recommend_at", "推荐简历给" + (reviewer == null ? "" : str(reviewer, "name")), "recommend"},
                {"resume_evaluated_at", "评价了简历", "resume_evaluate"},
                {"interview_arranged_at", "安排了面试", "interview"},
                {"interview_evaluated_at", "评价了面试", "interview_evaluate"},
                {"joined_at", "录用了候选人", "admission"}};
        if (!str(resume, "interview_start").isEmpty() && !resume.has("interview_arranged_at")) {
            // Arranged two hours after the resume was judged (or recommended), and before the interview.
            String after = !str(resume, "resume_evaluated_at").isEmpty() ? str(resume, "resume_evaluated_at") : str(resume, "recommend_at");
            LocalDateTime at = after.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(after, SECOND).plusHours(2);
            LocalDateTime start = LocalDateTime.parse(str(resume, "interview_start"), MINUTE);
            if (at.isAfter(start.minusHours(1))) {
                at = start.minusHours(1);
            }
            if (at.isAfter(LocalDateTime.now())) {
                at = LocalDateTime.now().minusMinutes(5);
            }
            resume.addProperty("interview_arranged_at", at.format(SECOND));
        }
        for (String[] step : steps) {
            String at = str(resume, step[0]);
            if (at.isEmpty()) {
                continue;
            }
            int actor = step[2].equals("resume_evaluate") ? integer(resume, "reviewer_id")
                    : step[2].equals("interview_evaluate") ? integer(resume, "interviewer_id") : recruiter;
            JsonObject event = event(resume, actor, step[1], step[2], at);
            for (JsonElement id : viewed) {
                addOnce(list(event, "read_by"), id.getAsInt());
            }
            if (step[2].equals("resume_evaluate")) {
                event.addProperty("evaluate", str(resume, "resume_evaluate"));
                event.addProperty("remark", str(resume, "resume_remark"));
            } else if (step[2].equals("interview_evaluate")) {
                event.addProperty("evaluate", str(resume, "interview_evaluate"));
                event.addProperty("remark", str(resume, "interview_remark"));
            } else if (step[2].equals("interview")) {
                event.addProperty("interviewer", interviewer == null ? "" : str(interviewer, "name"));
                event.addProperty("interview_time", interviewTime(resume, true));
                event.addProperty("interview_place", str(resume, "interview_place"));
            }
            store.insert("resume_events", event);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** "<step>_days_ago" and "<step>_time" of a seed row as "<step>_at". */
    private static void relativeTime(JsonObject row, String step) {
        if (!row.has(step + "_days_ago")) {
            return;
        }
        LocalDate day = LocalDate.now().minusDays(integer(row, step + "_days_ago"));
        String time = row.has(step + "_time") ? str(row, step + "_time") : "09:00";
        LocalDateTime at = LocalDateTime.parse(day.format(DAY) + " " + time, MINUTE);
        if (at.isAfter(LocalDateTime.now())) {
            at = LocalDateTime.now().minusMinutes(1);
        }
        row.addProperty(step + "_at", at.format(SECOND));
        row.remove(step + "_days_ago");
        row.remove(step + "_time");
    }

    /** The report content {field: text}, sent as an object or as a JSON string; refused when empty. */
    private static JsonObject filled(Call call) throws ApiException {
        JsonObject filled = ProfileApi.object(call.json("filled"));
        boolean any = false;
        for (String key : filled.keySet()) {
            JsonElement value = filled.get(key);
            any |= value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && value.getAsString().trim().isEmpty());
        }
        if (!any) {
            throw new ApiException(1, "汇报内容不能为空");
        }
        return filled;
    }

    /** "yyyy-MM-dd HH:mm" (or "HH:mm") with ":00" seconds added; other text as it is. */
    private static String seconds(String time) {
        return time.matches("(\\d{4}-\\d{2}-\\d{2} )?\\d{2}:\\d{2}") ? time + ":00" : time;
    }

    private static String nowText() {
        return LocalDateTime.now().format(SECOND);
    }

    private static JsonArray list(JsonObject row, String key) {
        if (!row.has(key) || !row.get(key).isJsonArray()) {
            row.add(key, new JsonArray());
        }
        return row.getAsJsonArray(key);
    }

    private static void addOnce(JsonArray ids, int id) {
        if (!ContactApi.contains(ids, id)) {
            ids.add(id);
        }
    }

    private static String str(JsonObject row, String key) {
        return ContactApi.str(row, key);
    }

    private static int integer(JsonObject row, String key) {
        return ContactApi.integer(row, key, 0);
    }

    private static boolean bool(JsonObject row, String key) {
        return ContactApi.bool(row, key);
    }
}
