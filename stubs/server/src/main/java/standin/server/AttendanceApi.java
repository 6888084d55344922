package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The attendance card (clock rule, punches, the home panel), the team's exceptions of the day,
 * field work (legwork) signs and their statistics, the shift reminders and the leader cockpit.
 *
 * Tables: attendance_groups (the clock rule: the departments or employees it covers, work days and
 * times, the punch window margins in minutes, office_type 1 GPS places / 2 WiFi MACs / 3 either),
 * attendance_cards (punches), attendance_managers (departments an employee oversees besides the
 * one he leads), legwork_groups (photo/customer flags), legwork_signs, push_shifts, push_disturb,
 * app_roles and cockpit_modules (the cockpit tabs), welcome_messages; read from other areas:
 * office_wifi (WiFi lists uploaded by the scanner) and approval_forms.
 *
 * Seed rows of legwork_signs may give "days_ago" and "time" instead of a date, those of
 * attendance_cards "workdays_ago" (work days of the employee's rule) or "days_ago" and "time", and
 * attendance_groups "since_workdays_ago" instead of "since" (the first day the rule counts
 * exceptions): these become dates relative to the day the server starts, so the demo history
 * always lies in the recent past.
 */
final class AttendanceApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final int RECORDS_PER_PAGE = 20;

    private AttendanceApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        for (JsonObject group : rows(store, "attendance_groups")) {
            if (group.has("since_workdays_ago")) {
                group.addProperty("since", workdaysAgo(group, group.get("since_workdays_ago").getAsInt()).format(DAY));
                group.remove("since_workdays_ago");
            }
        }
        for (JsonObject card : rows(store, "attendance_cards")) {
            JsonObject group = groupOf(store, store.byId("employees", integer(card, "employee_id", 0)));
            if (card.has("workdays_ago") && group != null) {
                card.addProperty("days_ago", LocalDate.now().toEpochDay()
                        - workdaysAgo(group, card.get("workdays_ago").getAsInt()).toEpochDay());
                card.remove("workdays_ago");
            }
        }
        datesFromDaysAgo(store, "attendance_cards", false);
        datesFromDaysAgo(store, "legwork_signs", true);

        // ---- clock rule and punches ----

        server.route("/adapp_get_cardinfo", call -> {
            JsonObject group = groupOf(store, call.me());
            JsonObject data = new JsonObject();
            data.addProperty("office_type", group == null ? 0 : integer(group, "office_type", 0));
            data.addProperty("group_id", group == null ? 0 : integer(group, "id", 0));
            data.addProperty("group_name", group == null ? "" : text(group, "name"));
            JsonArray places = new JsonArray();
            JsonArray wifi = new JsonArray();
            if (group != null) {
                for (JsonElement each : list(group, "places")) {
                    JsonObject place = each.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("name", text(place, "name"));
                    row.addProperty("point", text(place, "point"));
                    row.addProperty("scope", text(place, "scope"));
                    places.add(row);
                }
                for (String[] mac : wifiOf(store, group)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", mac[1]);
                    row.addProperty("scope", mac[0]);
                    wifi.add(row);
                }
            }
            data.add("mapArr", places);
            data.add("wifiArr", wifi);
            return data;
        });

        server.route("/adapp_add_card", call -> {
            JsonObject me = call.me();
            JsonObject group = groupOf(store, me);
            if (group == null || integer(group, "office_type", 0) == 0) {
                throw new ApiException(1, "您还没有考勤规则，请联系管理员设置");
            }
            long now = Instant.now().getEpochSecond();
            LocalDate today = LocalDate.now();
            Day day = new Day(group, today);
            if (day.workday && (now < day.start - integer(group, "effect_start_time", 0) * 60L
                    || now > day.end + integer(group, "effect_end_time", 0) * 60L)) {
                throw new ApiException(4, "无效打卡，请在规定时间内打卡");
            }
            String type = call.str("type");
            String name = call.str("name");
            if (!inRange(store, group, type, name)) {
                throw new ApiException(1, "不在考勤范围内");
            }
            JsonObject card = new JsonObject();
            card.addProperty("tenant_id", call.tenantId());
            card.addProperty("employee_id", call.myId());
            card.addProperty("date", today.format(DAY));
            card.addProperty("time", LocalTime.now().format(SECONDS));
            card.addProperty("stamp", now);
            card.addProperty("type", type.isEmpty() ? 0 : Integer.parseInt(type));
            card.addProperty("name", name);
            card.addProperty("model", call.str("model"));
            store.insert("attendance_cards", card);

            JsonObject data = new JsonObject();
            data.addProperty("rangk", rankOfDay(store, call.tenantId(), call.myId(), today));
            data.addProperty("continue_day", streak(store, group, call.myId(), today));
            data.addProperty("card_time", now);
            call.message = "打卡成功";
            return data;
        });

        // ---- home panel ----

        server.route("/adapp_manager_panel", call -> {
            JsonObject me = call.me();
            JsonObject group = groupOf(store, me);
            long now = Instant.now().getEpochSecond();
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            JsonObject tenant = store.byId("tenants", call.tenantId());
            data.addProperty("tenant_name", tenant == null ? "" : text(tenant, "name"));
            data.addProperty("group_id", group == null ? 0 : integer(group, "id", 0));
            data.addProperty("shift_name", group == null ? "" : text(group, "shift_name"));
            data.addProperty("rule_is_complete", group != null && integer(group, "office_type", 0) > 0
                    && (list(group, "places").size() > 0 || !wifiOf(store, group).isEmpty()));
            data.addProperty("fixed_work_start", group == null ? "" : text(group, "work_start"));
            data.addProperty("fixed_work_end", group == null ? "" : text(group, "work_end"));
            data.addProperty("effect_start_time", group == null ? 0 : integer(group, "effect_start_time", 0));
            data.addProperty("effect_end_time", group == null ? 0 : integer(group, "effect_end_time", 0));
            data.addProperty("no_need_out", group != null && bool(group, "no_need_out"));
            data.addProperty("un_attend", bool(me, "un_attend"));
            Day day = group == null ? null : new Day(group, today);
            boolean workday = day != null && day.workday;
            data.addProperty("work_start", workday ? text(group, "work_start") : "");
            data.addProperty("work_end", workday ? text(group, "work_end") : "");
            data.addProperty("work_start_stamp", workday ? day.start : 0);
            data.addProperty("work_end_stamp", workday ? day.end : 0);
            List<JsonObject> punches = punches(store, call.myId(), today);
            JsonObject first = punches.isEmpty() ? null : punches.get(0);
            JsonObject last = punches.size() > 1 ? punches.get(punches.size() - 1) : null;
            data.addProperty("card_first", first == null ? "" : clock(first));
            data.addProperty("card_first_stamp", first == null ? 0 : stamp(first));
            data.addProperty("card_last", last == null ? "" : clock(last));
            data.addProperty("card_last_stamp", last == null ? 0 : stamp(last));
            data.addProperty("card_first_status", workday && first != null && stamp(first) > day.start ? "迟到" : "");
            data.addProperty("card_last_status", workday && last != null && stamp(last) < day.end ? "早退" : "");
            data.addProperty("odd_count", oddCount(store, group, me, today, now));
            data.addProperty("legwork_count", String.valueOf(store.where("legwork_signs",
                    s -> integer(s, "employee_id", 0) == call.myId() && text(s, "date").equals(today.format(DAY))).size()));
            homeCounts(call, data);
            return data;
        });

        server.route("/adapp_manager_panel_model", call -> {
            JsonObject me = call.me();
            LocalDate today = LocalDate.now();
            long now = Instant.now().getEpochSecond();
            JsonObject data = new JsonObject();
            List<Integer> roots = teamRoots(store, me);
            data.addProperty("has_team", !roots.isEmpty());
            data.addProperty("odd_count", oddCount(store, groupOf(store, me), me, today, now));
            homeCounts(call, data);
            JsonObject welcome = new JsonObject();
            JsonObject message = store.first("welcome_messages", w -> integer(w, "tenant_id", 0) == call.tenantId());
            // A header that is a full address (a picture on another host) goes out as it is.
            welcome.addProperty("header", message == null || text(message, "header").isEmpty() ? ""
                    : text(message, "header").contains("://") ? text(message, "header")
                    : call.server.baseUrl() + "/files/" + text(message, "header"));
            welcome.addProperty("background", message == null || text(message, "background").isEmpty() ? ""
                    : call.server.baseUrl() + "/files/" + text(message, "background"));
            StringBuilder speech = new StringBuilder();
            int hour = LocalTime.now().getHour();
            speech.append(hour < 6 ? "夜深了" : hour < 11 ? "早上好" : hour < 13 ? "中午好" : hour < 18 ? "下午好" : "晚上好")
                    .append("，").append(text(me, "name")).append("！今天是")
                    .append(today.getMonthValue()).append("月").append(today.getDayOfMonth()).append("日 ")
                    .append(WEEK[today.getDayOfWeek().getValue() - 1]).append("。");
            if (!roots.isEmpty()) {
                List<JsonObject> team = employeesUnder(store, call.tenantId(), roots);
                int punched = 0;
                for (JsonObject employee : team) {
                    if (!punches(store, integer(employee, "id", 0), today).isEmpty()) {
                        punched++;
                    }
                }
                speech.append("团队今日已有").append(punched).append("/").append(team.size()).append("人打卡。");
            }
            if (message != null) {
                speech.append(text(message, "speech"));
            }
            welcome.addProperty("speech", speech.toString());
            data.add("welcome_message", welcome);
            return data;
        });

        server.route("/adapp_manager_personal_daily_vacate", call -> {
            LocalDate date = call.has("date") ? date(call, "date") : LocalDate.now();
            return dailyVacate(store, call, date);
        });

        server.route("/schedule_current_day_odd", call -> {
            JsonObject me = call.me();
            List<Integer> roots = teamRoots(store, me);
            if (roots.isEmpty()) {
                throw new ApiException(1, "您没有可查看的团队");
            }
            List<Integer> visible = new ArrayList<>();
            for (int root : roots) {
                visible.addAll(subtree(store, root));
            }
            int organize = call.integer("organize_id", roots.get(0));
            if (!visible.contains(organize)) {
                throw new ApiException(1, "无权查看该部门的考勤");
            }
            LocalDate today = LocalDate.now();
            long now = Instant.now().getEpochSecond();
            JsonArray absent = new JsonArray();
            JsonArray late = new JsonArray();
            JsonArray early = new JsonArray();
            for (JsonObject employee : employeesUnder(store, call.tenantId(), List.of(organize))) {
                JsonObject group = groupOf(store, employee);
                if (group == null || bool(employee, "un_attend")) {
                    continue;
                }
                Day day = new Day(group, today);
                if (!day.workday || onLeave(store, employee, today)) {
                    continue;
                }
                List<JsonObject> punches = punches(store, integer(employee, "id", 0), today);
                if (punches.isEmpty()) {
                    if (now > day.start) {
                        absent.add(oddRow(store, employee, null, "未打卡"));
                    }
                    continue;
                }
                JsonObject first = punches.get(0);
                if (stamp(first) > day.start) {
                    late.add(oddRow(store, employee, first, "迟到"));
                }
                JsonObject last = punches.size() > 1 ? punches.get(punches.size() - 1) : null;
                if (last != null && stamp(last) < day.end) {
                    early.add(oddRow(store, employee, last, "早退"));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("organize_id", organize);
            data.addProperty("un_card_count", absent.size());
            data.add("un_card_detail", absent);
            data.addProperty("late_count", late.size());
            data.add("late_detail", late);
            data.addProperty("early_count", early.size());
            data.add("early_detail", early);
            JsonArray tabs = new JsonArray();
            for (int id : visible) {
                JsonObject department = store.byId("departments", id);
                JsonObject tab = new JsonObject();
                tab.addProperty("value", id);
                tab.addProperty("label", department == null ? "" : text(department, "name"));
                tabs.add(tab);
            }
            data.add("tab", tabs);
            return data;
        });

        // ---- leader cockpit and forms ----

        server.route("/rbac_app_role", call -> {
            Set<String> keys = new LinkedHashSet<>();
            for (JsonObject role : rolesOf(store, call.me())) {
                for (JsonElement key : list(role, "modules")) {
                    keys.add(key.getAsString());
                }
            }
            JsonArray tabs = new JsonArray();
            for (JsonObject module : rows(store, "cockpit_modules")) {
                if (keys.contains(text(module, "key"))) {
                    JsonObject tab = new JsonObject();
                    tab.addProperty("key", text(module, "key"));
                    tab.addProperty("name", text(module, "name"));
                    tab.add("items", module.has("items") ? module.get("items") : new JsonArray());
                    tabs.add(tab);
                }
            }
            return tabs;
        });

        server.route("/approval_form_list", call -> {
            boolean onlyPreset = call.integer("only_preset", 0) == 1;
            JsonArray forms = new JsonArray();
            for (JsonObject form : store.where("approval_forms", f -> integer(f, "tenant_id", 0) == call.tenantId())) {
                if (onlyPreset && !isPreset(form)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(form, "id", 0));
                row.addProperty("category_id", integer(form, "category_id", 0));
                row.addProperty("name", text(form, "name"));
                row.addProperty("description", text(form, "description"));
                row.addProperty("preset_name", text(form, "preset_name"));
                row.addProperty("enabled", isEnabled(form) ? 1 : 0);
                forms.add(row);
            }
            return forms;
        });

        // ---- field work ----

        server.route("/legwork_group_setting", call -> {
            JsonObject group = legworkGroupOf(store, call.me());
            JsonObject data = new JsonObject();
            data.addProperty("group_id", group == null ? 0 : integer(group, "id", 0));
            data.addProperty("group_name", group == null ? "" : text(group, "name"));
            data.addProperty("is_photo", group == null ? 0 : integer(group, "is_photo", 0));
            data.addProperty("is_place", group == null ? 0 : integer(group, "is_place", 0));
            return data;
        });

        server.route("/legwork_sign", call -> {
            JsonObject group = legworkGroupOf(store, call.me());
            double latitude = number(call, "latitude");
            double longitude = number(call, "longitude");
            if (latitude == 0 && longitude == 0) {
                throw new ApiException(1, "未获取到位置信息，请重新定位");
            }
            if (!call.has("type")) {
                throw new ApiException(1, "请选择客户类别");
            }
            int type = call.integer("type", 0) == 1 ? 1 : 0;
            String name = call.str("name").trim();
            if (group != null && integer(group, "is_place", 0) == 1 && name.isEmpty()) {
                throw new ApiException(1, "请填写客户名称");
            }
            JsonElement upload = call.params.get("upload_file");
            if (group != null && integer(group, "is_photo", 0) == 1 && !call.has("upload_file")) {
                throw new ApiException(1, "请拍照上传外勤图片");
            }
            if (type == 1 && !name.isEmpty() && store.first("legwork_signs", s -> integer(s, "employee_id", 0) == call.myId()
                    && name.equals(text(s, "name"))) != null) {
                throw new ApiException(-3, "该客户名称已存在历史拜访记录中，请将客户类别更改为老客户");
            }
            String photo = "";
            if (call.has("upload_file")) {
                byte[] bytes;
                String fileName;
                if (upload.isJsonObject()) {
                    bytes = java.util.Base64.getDecoder().decode(text(upload.getAsJsonObject(), "base64"));
                    fileName = text(upload.getAsJsonObject(), "name");
                } else {
                    bytes = java.util.Base64.getMimeDecoder().decode(upload.getAsString());
                    String ext = call.str("upload_file_ext").isEmpty() ? "jpg" : call.str("upload_file_ext");
                    fileName = "legwork_" + call.myId() + "_" + System.currentTimeMillis() + "." + ext;
                }
                photo = call.server.baseUrl() + "/files/" + store.putFile(fileName, bytes);
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject sign = new JsonObject();
            sign.addProperty("tenant_id", call.tenantId());
            sign.addProperty("employee_id", call.myId());
            sign.addProperty("date", now.toLocalDate().format(DAY));
            sign.addProperty("sign_time", now.toLocalDate().format(DAY) + " " + now.toLocalTime().format(SECONDS));
            sign.addProperty("stamp", Instant.now().getEpochSecond());
            sign.addProperty("place", call.str("place"));
            sign.addProperty("latitude", latitude);
            sign.addProperty("longitude", longitude);
            sign.addProperty("type", type);
            sign.addProperty("name", name);
            sign.addProperty("remarks", call.str("remark"));
            sign.addProperty("photos", photo);
            store.insert("legwork_signs", sign);
            call.message = "签到成功";
            JsonObject data = new JsonObject();
            data.addProperty("id", integer(sign, "id", 0));
            data.addProperty("sign_time", text(sign, "sign_time"));
            return data;
        });

        server.route("/legwork_custom_history", call -> {
            List<JsonObject> mine = store.where("legwork_signs", s -> integer(s, "employee_id", 0) == call.myId());
            mine.sort(Comparator.comparingLong(AttendanceApi::stamp).reversed());
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject sign : mine) {
                if (!text(sign, "name").isEmpty()) {
                    names.add(text(sign, "name"));
                }
            }
            JsonArray history = new JsonArray();
            names.forEach(history::add);
            return history;
        });

        server.route("/legwork_personal_daily", call -> personalPanel(store, call, false));
        server.route("/legwork_personal_week", call -> personalPanel(store, call, true));
        server.route("/legwork_personal_month", call -> personalPanel(store, call, true));

        server.route("/legwork_organize_panel", call -> {
            List<JsonObject> team = employeesUnder(store, call.tenantId(), leaderRoots(store, call.me()));
            LocalDate[] period = period(call);
            boolean many = !period[0].equals(period[1]);
            List<Integer> roots = leaderRoots(store, call.me());
            boolean hasChildren = roots.size() > 1 || !children(store, roots.get(0)).isEmpty();
            JsonArray items = new JsonArray();
            items.add(panelItem("total", metric(store, "total", team, period), true, null));
            items.add(panelItem("new_customer", metric(store, "new_customer", team, period), true, null));
            items.add(panelItem("employee_count", metric(store, "employee_count", team, period), true, null));
            items.add(panelItem("ave_total", metric(store, "ave_total", team, period), hasChildren, null));
            items.add(panelItem("ave_new", metric(store, "ave_new", team, period), hasChildren, null));
            if (many) {
                items.add(panelItem("ave_out_day", metric(store, "ave_out_day", team, period), hasChildren, null));
            }
            return items;
        });

        server.route("/legwork_personal_panel_statistical", call ->
                bars(store, call, List.of(call.me())));
        server.route("/legwork_organize_panel_statistical", call ->
                bars(store, call, employeesUnder(store, call.tenantId(), leaderRoots(store, call.me()))));

        server.route("/legwork_organize_next", call -> {
            List<Integer> roots = leaderRoots(store, call.me());
            String type = call.str("type").isEmpty() ? "total" : call.str("type");
            LocalDate[] period = period(call);
            JsonObject data = new JsonObject();
            List<Integer> organizes;
            Integer shown;
            if (call.integer("organize_id", 0) > 0) {
                shown = call.integer("organize_id", 0);
                List<Integer> visible = new ArrayList<>();
                for (int root : roots) {
                    visible.addAll(subtree(store, root));
                }
                if (!visible.contains(shown)) {
                    throw new ApiException(1, "无权查看该部门的外勤统计");
                }
                organizes = children(store, shown);
                data.addProperty("is_detail", true);
            } else if (roots.size() == 1) {
                shown = roots.get(0);
                organizes = children(store, shown);
                data.addProperty("is_detail", organizes.isEmpty());
            } else {
                shown = null;
                organizes = roots;
                data.addProperty("is_detail", false);
            }
            JsonObject department = shown == null ? null : store.byId("departments", shown);
            data.addProperty("organize_name", department == null ? "" : text(department, "name"));
            List<JsonObject> next = new ArrayList<>();
            for (int id : organizes) {
                JsonObject child = store.byId("departments", id);
                String[] value = metric(store, type, employeesUnder(store, call.tenantId(), List.of(id)), period);
                JsonObject item = new JsonObject();
                item.addProperty("organize_id", id);
                item.addProperty("organize_name", child == null ? "" : text(child, "name"));
                item.addProperty("is_child", !children(store, id).isEmpty());
                item.addProperty("num", value[0]);
                item.addProperty("unit", value[1]);
                next.add(item);
            }
            next.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(text(o, "num"))).reversed());
            data.add("organize", Store.array(next));
            List<JsonObject> direct = shown == null ? List.of() : store.where("employees",
                    e -> integer(e, "tenant_id", 0) == call.tenantId() && integer(e, "organize", 0) == shown);
            data.add("employee", rankRows(store, type, direct, period));
            return data;
        });

        server.route("/legwork_employee_rank", call -> {
            String type = call.str("type").isEmpty() ? "total" : call.str("type");
            List<JsonObject> team = employeesUnder(store, call.tenantId(), leaderRoots(store, call.me()));
            return rankRows(store, type, team, period(call));
        });

        server.route("/legwork_self_records", call -> records(store, call, call.myId(), call.str("type")));

        server.route("/legwork_employee_records", call -> {
            int employeeId = call.integer("employee_id", 0);
            JsonObject employee = store.byId("employees", employeeId);
            if (employee == null || integer(employee, "tenant_id", 0) != call.tenantId()) {
                throw new ApiException(1, "该员工不存在");
            }
            List<Integer> roots = teamRoots(store, call.me());
            List<Integer> visible = new ArrayList<>();
            for (int root : roots) {
                visible.addAll(subtree(store, root));
            }
            if (employeeId != call.myId() && !visible.contains(integer(employee, "organize", 0))) {
                throw new ApiException(1, "无权查看该员工的外勤记录");
            }
            return records(store, call, employeeId, call.str("type"));
        });

        server.route("/legwork_daily_records", call -> {
            int employeeId = call.integer("employee_id", 0);
            if (employeeId <= 0) {
                employeeId = call.myId();
            }
            JsonObject employee = store.byId("employees", employeeId);
            if (employee == null || integer(employee, "tenant_id", 0) != call.tenantId()) {
                throw new ApiException(1, "该员工不存在");
            }
            return records(store, call, employeeId, "");
        });

        // ---- shift reminders and message notifications ----

        server.route("/tool_push_shift_info", call -> {
            JsonArray sets = new JsonArray();
            for (JsonObject shift : shiftsOf(store, call)) {
                JsonObject row = new JsonObject();
                row.addProperty("employee_id", integer(shift, "employee_id", 0));
                row.addProperty("type", integer(shift, "type", 0));
                row.addProperty("time", integer(shift, "time", 0));
                sets.add(row);
            }
            return sets;
        });

        server.route("/tool_push_shift_setting", call -> {
            int type = shiftType(call);
            int time = shiftTime(call, type);
            JsonObject shift = shiftOf(store, call, type);
            if (shift == null) {
                shift = new JsonObject();
                shift.addProperty("tenant_id", call.tenantId());
                shift.addProperty("employee_id", call.myId());
                shift.addProperty("type", type);
                store.insert("push_shifts", shift);
            }
            shift.addProperty("time", time);
            call.message = "提醒已开启";
            return null;
        });

        server.route("/tool_push_shift_edit", call -> {
            int type = shiftType(call);
            int time = shiftTime(call, type);
            JsonObject shift = shiftOf(store, call, type);
            if (shift == null) {
                throw new ApiException(1, "该提醒尚未开启");
            }
            shift.addProperty("time", time);
            call.message = "修改成功";
            return null;
        });

        server.route("/tool_push_shift_del", call -> {
            JsonObject shift = shiftOf(store, call, shiftType(call));
            if (shift != null) {
                store.delete("push_shifts", shift);
            }
            call.message = "提醒已关闭";
            return null;
        });

        server.route("/tools_push_disturb_show", call -> {
            JsonObject row = store.first("push_disturb", r -> integer(r, "employee_id", 0) == call.myId());
            // The app casts data to a String and reads "1" as on.
            return row == null ? "1" : String.valueOf(integer(row, "enabled", 1));
        });

        server.route("/tools_push_disturb_setting", call -> {
            if (!call.has("enabled")) {
                throw new ApiException(1, "缺少参数enabled");
            }
            int enabled = call.integer("enabled", 1) == 1 ? 1 : 0;
            JsonObject row = store.first("push_disturb", r -> integer(r, "employee_id", 0) == call.myId());
            if (row == null) {
                row = new JsonObject();
                row.addProperty("tenant_id", call.tenantId());
                row.addProperty("employee_id", call.myId());
                store.insert("push_disturb", row);
            }
            row.addProperty("enabled", enabled);
            call.message = enabled == 1 ? "已开启消息通知" : "已关闭消息通知";
            return null;
        });
    }

    // ---------------------------------------------------------------- attendance

    /** A day of a clock rule: whether it is a work day, and its work start and end in epoch seconds. */
    private static final class Day {
        final boolean workday;
        final long start;
        final long end;

        Day(JsonObject group, LocalDate date) {
            boolean work = false;
            for (JsonElement day : list(group, "work_days")) {
                if (day.getAsInt() == date.getDayOfWeek().getValue()) {
                    work = true;
                }
            }
            workday = work;
            start = work ? epoch(date, text(group, "work_start")) : 0;
            end = work ? epoch(date, text(group, "work_end")) : 0;
        }
    }

    /** The n-th work day of the rule before today. */
    private static LocalDate workdaysAgo(JsonObject group, int n) {
        LocalDate day = LocalDate.now();
        for (int found = 0, i = 0; found < n && i < 3660; i++) {
            day = day.minusDays(1);
            if (new Day(group, day).workday) {
                found++;
            }
        }
        return day;
    }

    /** The clock rule of an employee: one naming him, else the nearest one up his department tree. */
    static JsonObject groupOf(Store store, JsonObject employee) {
        return coveringGroup(store, "attendance_groups", employee);
    }

    private static JsonObject legworkGroupOf(Store store, JsonObject employee) {
        return coveringGroup(store, "legwork_groups", employee);
    }

    private static JsonObject coveringGroup(Store store, String table, JsonObject employee) {
        if (employee == null) {
            return null;
        }
        int tenant = integer(employee, "tenant_id", 0);
        int id = integer(employee, "id", 0);
        List<JsonObject> groups = store.where(table, g -> integer(g, "tenant_id", 0) == tenant);
        for (JsonObject group : groups) {
            if (contains(list(group, "employee_ids"), id)) {
                return group;
            }
        }
        int department = integer(employee, "organize", 0);
        Set<Integer> seen = new java.util.HashSet<>();
        while (department > 0 && seen.add(department)) {
            for (JsonObject group : groups) {
                if (contains(list(group, "organizes"), department)) {
                    return group;
                }
            }
            JsonObject row = store.byId("departments", department);
            department = row == null ? 0 : integer(row, "tree_pid", 0);
        }
        return null;
    }

    /** The rule's WiFi as {formatted MAC, name}: its own list and the lists uploaded for its company. */
    private static List<String[]> wifiOf(Store store, JsonObject group) {
        List<String[]> macs = new ArrayList<>();
        for (JsonElement each : list(group, "wifi")) {
            JsonObject wifi = each.getAsJsonObject();
            if (!text(wifi, "scope").isEmpty()) {
                macs.add(new String[]{formatMac(text(wifi, "scope")), text(wifi, "name")});
            }
        }
        int tenant = integer(group, "tenant_id", 0);
        for (JsonObject upload : store.where("office_wifi", w -> integer(w, "tenant_id", 0) == tenant)) {
            for (JsonElement each : list(upload, "wifi_list")) {
                JsonObject wifi = each.getAsJsonObject();
                if (!text(wifi, "address").isEmpty()) {
                    macs.add(new String[]{formatMac(text(wifi, "address")), text(wifi, "name")});
                }
            }
        }
        return macs;
    }

    /** A MAC as the app writes it: lower case, no spaces or quotes, two digits a part. */
    private static String formatMac(String mac) {
        String[] parts = mac.toLowerCase(Locale.ROOT).replace(" ", "").replace("\"", "").split(":");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (out.length() > 0) {
                out.append(':');
            }
            out.append(part.length() == 1 ? "0" + part : part);
        }
        return out.toString();
    }

    /**
     * Whether the posted punch lies in the rule's range: type 1 names one of the rule's places (a
     * place without a name takes any address), type 2 one of its WiFi MACs. The rule's office type
     * says which kinds it takes; a punch without a type may be either of those.
     */
    private static boolean inRange(Store store, JsonObject group, String type, String name) {
        if (name.isEmpty()) {
            return false;
        }
        int office = integer(group, "office_type", 0);
        boolean gps = (office == 1 || office == 3) && (type.isEmpty() || type.equals("1"));
        boolean wifi = (office == 2 || office == 3) && (type.isEmpty() || type.equals("2"));
        if (gps) {
            for (JsonElement each : list(group, "places")) {
                String place = text(each.getAsJsonObject(), "name");
                if (place.isEmpty() || place.equals(name)) {
                    return true;
                }
            }
        }
        if (wifi) {
            String mac = formatMac(name);
            for (String[] each : wifiOf(store, group)) {
                if (each[0].equals(mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An employee's punches of a day, earliest first. */
    private static List<JsonObject> punches(Store store, int employeeId, LocalDate date) {
        String day = date.format(DAY);
        List<JsonObject> rows = store.where("attendance_cards",
                c -> integer(c, "employee_id", 0) == employeeId && text(c, "date").equals(day));
        rows.sort(Comparator.comparingLong(AttendanceApi::stamp));
        return rows;
    }

    /** 1 + how many colleagues of the company made their first punch of the day before this employee did. */
    private static int rankOfDay(Store store, int tenantId, int employeeId, LocalDate date) {
        String day = date.format(DAY);
        List<JsonObject> cards = store.where("attendance_cards",
                c -> integer(c, "tenant_id", 0) == tenantId && text(c, "date").equals(day));
        cards.sort(Comparator.comparingLong(AttendanceApi::stamp).thenComparingInt(c -> integer(c, "id", 0)));
        Set<Integer> before = new LinkedHashSet<>();
        for (JsonObject card : cards) {
            int id = integer(card, "employee_id", 0);
            if (id == employeeId) {
                break;
            }
            before.add(id);
        }
        return before.size() + 1;
    }

    /** Work days in a row, back from the date, on which the employee punched; rest days neither count nor break it. */
    private static int streak(Store store, JsonObject group, int employeeId, LocalDate date) {
        int days = 0;
        LocalDate day = date;
        for (int i = 0; i < 366; i++, day = day.minusDays(1)) {
            boolean punched = !punches(store, employeeId, day).isEmpty();
            if (new Day(group, day).workday || day.equals(date)) {
                if (!punched) {
                    break;
                }
                days++;
            }
        }
        return days;
    }

    /**
     * The employee's attendance exceptions of the month so far (from the rule's start): late,
     * early, absent and missing sign-out on past work days, and today a late sign-in.
     */
    private static int oddCount(Store store, JsonObject group, JsonObject employee, LocalDate today, long now) {
        if (group == null || bool(employee, "un_attend")) {
            return 0;
        }
        LocalDate from = today.withDayOfMonth(1);
        if (group.has("since")) {
            LocalDate since = LocalDate.parse(text(group, "since"), DAY);
            if (since.isAfter(from)) {
                from = since;
            }
        }
        int id = integer(employee, "id", 0);
        int odd = 0;
        for (LocalDate day = from; !day.isAfter(today); day = day.plusDays(1)) {
            Day rule = new Day(group, day);
            if (!rule.workday || onLeave(store, employee, day)) {
                continue;
            }
            List<JsonObject> punches = punches(store, id, day);
            JsonObject first = punches.isEmpty() ? null : punches.get(0);
            JsonObject last = punches.size() > 1 ? punches.get(punches.size() - 1) : null;
            if (first != null && stamp(first) > rule.start) {
                odd++;
            }
            if (day.equals(today)) {
                continue;
            }
            if (first == null) {
                odd++;
            } else if (last == null) {
                odd++;
            } else if (stamp(last) < rule.end) {
                odd++;
            }
        }
        return odd;
    }

    /** A row of the team's exceptions for the web page /#/home_detail. */
    private static JsonObject oddRow(Store store, JsonObject employee, JsonObject card, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("employee_id", integer(employee, "id", 0));
        row.addProperty("name", text(employee, "name"));
        row.addProperty("avatar", text(employee, "avatar"));
        row.addProperty("position", text(employee, "position"));
        JsonObject department = store.byId("departments", integer(employee, "organize", 0));
        row.addProperty("organize_name", department == null ? "" : text(department, "name"));
        row.addProperty("status", status);
        row.addProperty("card_time", card == null ? "" : clock(card));
        return row;
    }

    /**
     * The leave of the day that covers work start or end, from the approved applications:
     * {start, start_title, end, end_title}, stamps in seconds, 0 when none.
     */
    private static JsonObject dailyVacate(Store store, Call call, LocalDate date) {
        JsonObject data = new JsonObject();
        data.addProperty("start", 0);
        data.addProperty("start_title", "");
        data.addProperty("end", 0);
        data.addProperty("end_title", "");
        JsonObject group = groupOf(store, call.me());
        long dayStart = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long dayEnd = dayStart + 86400;
        Day rule = group == null ? null : new Day(group, date);
        for (long[] leave : leavesOf(store, call.me())) {
            if (leave[1] <= dayStart || leave[0] >= dayEnd) {
                continue;
            }
            String title = leaveTitle(store, leave);
            long workStart = rule != null && rule.workday ? rule.start : dayStart;
            long workEnd = rule != null && rule.workday ? rule.end : dayEnd;
            if (leave[0] <= workStart && (data.get("start").getAsLong() == 0)) {
                data.addProperty("start", Math.max(leave[0], dayStart));
                data.addProperty("start_title", title);
            }
            if (leave[1] >= workEnd && (data.get("end").getAsLong() == 0)) {
                data.addProperty("end", Math.min(leave[1], dayEnd));
                data.addProperty("end_title", title);
            }
        }
        return data;
    }

    private static boolean onLeave(Store store, JsonObject employee, LocalDate date) {
        long dayStart = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        for (long[] leave : leavesOf(store, employee)) {
            if (leave[0] <= dayStart + 43200 && leave[1] >= dayStart + 43200) {
                return true;
            }
        }
        return false;
    }

    /**
     * The employee's approved attendance applications (the approvals area's "approval_applies"
     * whose form is a 请假单, 外出单, 出差单 or 补签单) as {start, end, application id} in seconds,
     * from the times the web form filled in: a start and an end, or a date and a time (a 补签单),
     * or whole days.
     */
    private static List<long[]> leavesOf(Store store, JsonObject employee) {
        List<long[]> leaves = new ArrayList<>();
        if (employee == null) {
            return leaves;
        }
        int id = integer(employee, "id", 0);
        int tenant = integer(employee, "tenant_id", 0);
        for (JsonObject apply : store.where("approval_applies", a -> integer(a, "tenant_id", 0) == tenant
                && integer(a, "proposer_id", 0) == id && "active".equals(text(a, "status")))) {
            if (leaveTitle(store, apply).isEmpty() || !apply.has("filled") || !apply.get("filled").isJsonObject()) {
                continue;
            }
            JsonObject filled = apply.getAsJsonObject("filled");
            String from = firstOf(filled, "start_time", "begin_time", "start", "date_start", "sign_time");
            if (from.isEmpty()) {
                String time = firstOf(filled, "time");
                from = (firstOf(filled, "date") + " " + (time.length() > 10 ? time.substring(11) : time)).trim();
            }
            String to = firstOf(filled, "end_time", "finish_time", "end", "date_end");
            long start = moment(from, false);
            long end = to.isEmpty() ? moment(from, from.trim().length() <= 10) : moment(to, true);
            if (start > 0 && end >= start) {
                leaves.add(new long[]{start, end, integer(apply, "id", 0)});
            }
        }
        return leaves;
    }

    private static String leaveTitle(Store store, long[] leave) {
        return leaveTitle(store, store.byId("approval_applies", (int) leave[2]));
    }

    /** 请假, 外出, 出差 or 补签 by the application's form, else "". */
    private static String leaveTitle(Store store, JsonObject apply) {
        JsonObject form = apply == null ? null : store.byId("approval_forms", integer(apply, "form_id", 0));
        String preset = form == null ? "" : text(form, "preset_name").isEmpty() ? text(form, "name") : text(form, "preset_name");
        switch (preset) {
            case "请假单":
                return "请假";
            case "外出单":
                return "外出";
            case "出差单":
                return "出差";
            case "补签单":
                return "补签";
            default:
                return "";
        }
    }

    private static String firstOf(JsonObject row, String... keys) {
        for (String key : keys) {
            if (!text(row, key).trim().isEmpty()) {
                return text(row, key).trim();
            }
        }
        return "";
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" in epoch seconds; a bare date is its start, or its last second when endOfDay. */
    private static long moment(String value, boolean endOfDay) {
        try {
            if (value.length() <= 10) {
                LocalDate date = LocalDate.parse(value, DAY);
                return (endOfDay ? date.plusDays(1).atStartOfDay().minusSeconds(1) : date.atStartOfDay())
                        .atZone(ZoneId.systemDefault()).toEpochSecond();
            }
            String time = value.substring(11);
            LocalTime clock = LocalTime.parse(time.length() == 5 ? time + ":00" : time.substring(0, 8), SECONDS);
            return LocalDateTime.of(LocalDate.parse(value.substring(0, 10), DAY), clock)
                    .atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- organisation

    /** The departments an employee oversees: the one he leads, and those he manages attendance for. */
    private static List<Integer> teamRoots(Store store, JsonObject me) {
        TreeSet<Integer> roots = new TreeSet<>();
        if (bool(me, "is_leader")) {
            roots.add(integer(me, "organize", 0));
        }
        int id = integer(me, "id", 0);
        for (JsonObject row : store.where("attendance_managers", r -> integer(r, "employee_id", 0) == id)) {
            for (JsonElement organize : list(row, "organizes")) {
                roots.add(organize.getAsInt());
            }
        }
        List<Integer> result = new ArrayList<>();
        for (int root : roots) {
            boolean inner = false;
            for (int other : roots) {
                if (other != root && subtree(store, other).contains(root)) {
                    inner = true;
                }
            }
            if (!inner) {
                result.add(root);
            }
        }
        return result;
    }

    /** The team roots of a leader; the team's field-work figures are for leaders only. */
    private static List<Integer> leaderRoots(Store store, JsonObject me) throws ApiException {
        List<Integer> roots = teamRoots(store, me);
        if (roots.isEmpty()) {
            throw new ApiException(1, "仅部门负责人可查看团队外勤统计");
        }
        return roots;
    }

    private static List<Integer> children(Store store, int department) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject row : store.where("departments", d -> integer(d, "tree_pid", 0) == department)) {
            ids.add(integer(row, "id", 0));
        }
        return ids;
    }

    /** A department and all below it, in tree order. */
    private static List<Integer> subtree(Store store, int department) {
        List<Integer> ids = new ArrayList<>();
        ids.add(department);
        for (int child : children(store, department)) {
            if (!ids.contains(child)) {
                ids.addAll(subtree(store, child));
            }
        }
        return ids;
    }

    private static List<JsonObject> employeesUnder(Store store, int tenantId, List<Integer> roots) {
        Set<Integer> departments = new java.util.HashSet<>();
        for (int root : roots) {
            departments.addAll(subtree(store, root));
        }
        return store.where("employees", e -> integer(e, "tenant_id", 0) == tenantId
                && departments.contains(integer(e, "organize", 0)));
    }

    private static List<JsonObject> rolesOf(Store store, JsonObject me) {
        int id = integer(me, "id", 0);
        int tenant = integer(me, "tenant_id", 0);
        return store.where("app_roles", r -> integer(r, "tenant_id", 0) == tenant && contains(list(r, "employee_ids"), id));
    }

    // ---------------------------------------------------------------- field work

    /** The period a statistics request names: {date} | {date_start, date_end} | {month}; today when none. */
    private static LocalDate[] period(Call call) throws ApiException {
        if (call.has("date")) {
            LocalDate day = date(call, "date");
            return new LocalDate[]{day, day};
        }
        if (call.has("date_start")) {
            LocalDate start = date(call, "date_start");
            LocalDate end = call.has("date_end") ? date(call, "date_end") : start;
            return new LocalDate[]{start, end};
        }
        if (call.has("month")) {
            YearMonth month = month(call);
            return new LocalDate[]{month.atDay(1), month.atEndOfMonth()};
        }
        LocalDate today = LocalDate.now();
        return new LocalDate[]{today, today};
    }

    private static LocalDate date(Call call, String key) throws ApiException {
        try {
            return LocalDate.parse(call.str(key).length() > 10 ? call.str(key).substring(0, 10) : call.str(key), DAY);
        } catch (RuntimeException e) {
            throw new ApiException(1, "日期格式不正确");
        }
    }

    private static YearMonth month(Call call) throws ApiException {
        try {
            return YearMonth.parse(call.str("month").substring(0, 7), MONTH);
        } catch (RuntimeException e) {
            throw new ApiException(1, "月份格式不正确");
        }
    }

    private static List<JsonObject> signsOf(Store store, List<JsonObject> employees, LocalDate[] period) {
        Set<Integer> ids = new java.util.HashSet<>();
        for (JsonObject employee : employees) {
            ids.add(integer(employee, "id", 0));
        }
        String from = period[0].format(DAY);
        String to = period[1].format(DAY);
        return store.where("legwork_signs", s -> ids.contains(integer(s, "employee_id", 0))
                && text(s, "date").compareTo(from) >= 0 && text(s, "date").compareTo(to) <= 0);
    }

    /**
     * A figure of the employees' signs in the period as {num, unit}: total visits, visits to new
     * customers, people who went out, days out, and the per-head
     * averages of visits, new customers and days out.
     */
    private static String[] metric(Store store, String type, List<JsonObject> employees, LocalDate[] period) {
        List<JsonObject> signs = signsOf(store, employees, period);
        int heads = Math.max(1, employees.size());
        int total = signs.size();
        int fresh = 0;
        Set<Integer> people = new java.util.HashSet<>();
        Set<String> days = new java.util.HashSet<>();
        for (JsonObject sign : signs) {
            if (integer(sign, "type", 0) == 1) {
                fresh++;
            }
            people.add(integer(sign, "employee_id", 0));
            days.add(integer(sign, "employee_id", 0) + "/" + text(sign, "date"));
        }
        switch (type) {
            case "new_customer":
                return new String[]{String.valueOf(fresh), "个"};
            case "employee_count":
                return new String[]{String.valueOf(people.size()), "人"};
            case "out_days":
                return new String[]{String.valueOf(days.size()), "天"};
            case "ave_total":
                return new String[]{average(total, heads), "次"};
            case "ave_new":
                return new String[]{average(fresh, heads), "个"};
            case "ave_out_day":
                return new String[]{average(days.size(), heads), "天"};
            default:
                return new String[]{String.valueOf(total), "次"};
        }
    }

    private static String average(int sum, int heads) {
        if (sum % heads == 0) {
            return String.valueOf(sum / heads);
        }
        return String.format(Locale.ROOT, "%.1f", sum / (double) heads);
    }

    private static JsonObject panelItem(String type, String[] value, boolean goDown, JsonArray detail) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("num", value[0]);
        item.addProperty("unit", value[1]);
        item.addProperty("go_down", goDown);
        if (detail != null) {
            item.add("detail", detail);
        }
        return item;
    }

    /** The caller's own figures of the period: visits, new customers and, over several days, the days out. */
    private static JsonArray personalPanel(Store store, Call call, boolean overDays) throws ApiException {
        LocalDate[] period = period(call);
        List<JsonObject> me = List.of(call.me());
        JsonArray items = new JsonArray();
        items.add(panelItem("total", metric(store, "total", me, period), true, null));
        items.add(panelItem("new_customer", metric(store, "new_customer", me, period), true, null));
        if (overDays) {
            TreeSet<String> days = new TreeSet<>();
            for (JsonObject sign : signsOf(store, me, period)) {
                days.add(text(sign, "date"));
            }
            JsonArray detail = new JsonArray();
            days.forEach(detail::add);
            items.add(panelItem("out_days", new String[]{String.valueOf(days.size()), "天"}, true, detail));
        }
        return items;
    }

    /**
     * The bar chart: visits per day (30 days), per Sunday-to-Saturday week (12 weeks) or per month
     * (12 months), the last bar being the period the request names.
     */
    private static JsonArray bars(Store store, Call call, List<JsonObject> employees) throws ApiException {
        JsonArray bars = new JsonArray();
        if (call.has("month")) {
            YearMonth last = month(call);
            for (int i = 11; i >= 0; i--) {
                YearMonth month = last.minusMonths(i);
                bars.add(bar(store, employees, month.atDay(1), month.atEndOfMonth(), month.format(MONTH), month.format(MONTH)));
            }
        } else if (call.has("date_start")) {
            LocalDate[] period = period(call);
            for (int i = 11; i >= 0; i--) {
                LocalDate start = period[0].minusWeeks(i);
                LocalDate end = period[1].minusWeeks(i);
                bars.add(bar(store, employees, start, end, start.format(DAY), end.format(DAY)));
            }
        } else {
            LocalDate last = period(call)[0];
            for (int i = 29; i >= 0; i--) {
                LocalDate day = last.minusDays(i);
                bars.add(bar(store, employees, day, day, day.format(DAY), day.format(DAY)));
            }
        }
        return bars;
    }

    private static JsonObject bar(Store store, List<JsonObject> employees, LocalDate from, LocalDate to,
                                  String dateStart, String dateEnd) {
        JsonObject bar = new JsonObject();
        bar.addProperty("type", 0);
        bar.addProperty("num", String.valueOf(signsOf(store, employees, new LocalDate[]{from, to}).size()));
        bar.addProperty("date_start", dateStart);
        bar.addProperty("date_end", dateEnd);
        return bar;
    }

    /** Employees ranked by the figure, highest first. */
    private static JsonArray rankRows(Store store, String type, List<JsonObject> employees, LocalDate[] period) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject employee : employees) {
            // Ranked by people out, one employee counts his days out.
            String[] value = metric(store, "employee_count".equals(type) ? "out_days" : type, List.of(employee), period);
            JsonObject department = store.byId("departments", integer(employee, "organize", 0));
            JsonObject row = new JsonObject();
            row.addProperty("organize_name", department == null ? "" : text(department, "name"));
            row.addProperty("employee_id", integer(employee, "id", 0));
            row.addProperty("employee_name", text(employee, "name"));
            row.addProperty("avatar", text(employee, "avatar"));
            row.addProperty("num", value[0]);
            row.addProperty("unit", value[1]);
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(text(o, "num"))).reversed());
        return Store.array(rows);
    }

    /** One employee's signs of the period, newest first, a page at a time; "new_customer" keeps new customers only. */
    private static JsonObject records(Store store, Call call, int employeeId, String type) throws ApiException {
        JsonObject employee = store.byId("employees", employeeId);
        List<JsonObject> signs = signsOf(store, List.of(employee), period(call));
        if ("new_customer".equals(type)) {
            signs.removeIf(s -> integer(s, "type", 0) != 1);
        }
        signs.sort(Comparator.comparingLong(AttendanceApi::stamp).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sign : signs) {
            JsonObject row = new JsonObject();
            row.addProperty("id", integer(sign, "id", 0));
            row.addProperty("employee_id", employeeId);
            row.addProperty("employee_name", text(employee, "name"));
            row.addProperty("name", text(sign, "name"));
            row.addProperty("type", integer(sign, "type", 0));
            row.addProperty("type_name", integer(sign, "type", 0) == 1 ? "新客户" : "老客户");
            row.addProperty("place", text(sign, "place"));
            row.addProperty("latitude", sign.has("latitude") ? sign.get("latitude").getAsDouble() : 0);
            row.addProperty("longitude", sign.has("longitude") ? sign.get("longitude").getAsDouble() : 0);
            row.addProperty("remarks", text(sign, "remarks"));
            row.addProperty("photos", text(sign, "photos"));
            row.addProperty("sign_time", text(sign, "sign_time"));
            rows.add(row);
        }
        return call.page(Store.array(rows), RECORDS_PER_PAGE);
    }

    // ---------------------------------------------------------------- reminders

    private static List<JsonObject> shiftsOf(Store store, Call call) {
        return store.where("push_shifts", s -> integer(s, "employee_id", 0) == call.myId());
    }

    private static JsonObject shiftOf(Store store, Call call, int type) {
        for (JsonObject shift : shiftsOf(store, call)) {
            if (integer(shift, "type", 0) == type) {
                return shift;
            }
        }
        return null;
    }

    /** 1 before work, 2 after work. */
    private static int shiftType(Call call) throws ApiException {
        int type = call.integer("type", 0);
        if (type != 1 && type != 2) {
            throw new ApiException(1, "提醒类型不正确");
        }
        return type;
    }

    /** Seconds from the shift boundary: 1, 5, 10 or 15 minutes, before work negative, after work positive. */
    private static int shiftTime(Call call, int type) throws ApiException {
        int time = call.integer("time", 0);
        int minutes = Math.abs(time) / 60;
        boolean valid = Math.abs(time) % 60 == 0 && (minutes == 1 || minutes == 5 || minutes == 10 || minutes == 15)
                && (type == 1 ? time < 0 : time > 0);
        if (!valid) {
            throw new ApiException(1, "提醒时间不正确");
        }
        return time;
    }

    // ---------------------------------------------------------------- other areas

    /** A form of the approvals area is preset (an attendance form such as 请假单/补签单) by its flag or preset name. */
    private static boolean isPreset(JsonObject form) {
        for (String key : new String[]{"is_preset", "preset"}) {
            if (form.has(key) && !form.get(key).isJsonNull()) {
                JsonElement value = form.get(key);
                return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsInt() == 1;
            }
        }
        return !text(form, "preset_name").isEmpty();
    }

    private static boolean isEnabled(JsonObject form) {
        for (String key : new String[]{"enabled", "enable"}) {
            if (form.has(key) && !form.get(key).isJsonNull()) {
                JsonElement value = form.get(key);
                return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsInt() == 1;
            }
        }
        return true;
    }

    /** The home panel's counters that other areas' data make. */
    private static void homeCounts(Call call, JsonObject data) {
        Store store = call.store;
        JsonObject me = call.me();
        data.addProperty("has_driver", !rolesOf(store, me).isEmpty());
        boolean recruit = false;
        for (JsonObject role : rolesOf(store, me)) {
            recruit |= bool(role, "recruit");
        }
        data.addProperty("has_resume", recruit);
        int myId = call.myId();
        int tenant = call.tenantId();
        List<JsonObject> applies = store.where("approval_applies", a -> integer(a, "tenant_id", 0) == tenant);
        int tasks = 0;
        int copies = 0;
        int vacates = 0;
        for (JsonObject apply : applies) {
            boolean pending = "pending".equals(text(apply, "status"));
            if (pending && integer(apply, "auditor_id", 0) == myId) {
                tasks++;
            }
            if (pending && integer(apply, "proposer_id", 0) == myId) {
                vacates++;
            }
            if (apply.has("copied") && apply.get("copied").isJsonObject()
                    && apply.getAsJsonObject("copied").has(String.valueOf(myId))) {
                copies++;
            }
        }
        data.addProperty("task_count", tasks);
        data.addProperty("copy_count", copies);
        data.addProperty("vacate_count", vacates);
        data.addProperty("notice_count", unreadNotices(store, me));
        otherCounts(call, data);
    }

    /**
     * Unread mail and today's meetings still to come (the office area's "mail_boxes" and
     * "meetings"), interviews to come ("resumes": interview_start, interviewer_id(s)) and new work
     * reports ("reports": tenant_id, employee_id, receiver_ids, created_at/updated_at).
     */
    private static void otherCounts(Call call, JsonObject data) {
        Store store = call.store;
        data.addProperty("mail_count", store.where("mail_boxes", b -> integer(b, "employee_id", 0) == call.myId()
                && integer(b, "tenant_id", 0) == call.tenantId() && "receive".equals(text(b, "box"))
                && integer(b, "is_read", 0) == 0 && integer(b, "is_delete", 0) == 0).size());
        String today = LocalDate.now().format(DAY);
        String now = LocalTime.now().format(CLOCK);
        data.addProperty("meeting_count", store.where("meetings", m -> integer(m, "tenant_id", 0) == call.tenantId()
                && !bool(m, "cancelled") && today.equals(text(m, "date")) && text(m, "end_at").compareTo(now) >= 0
                && (integer(m, "organizer_id", 0) == call.myId() || contains(list(m, "join_ids"), call.myId()))).size());
        data.addProperty("resume_count", store.where("resumes", r -> integer(r, "tenant_id", 0) == call.tenantId()
                && text(r, "interview_start").compareTo(today) >= 0
                && (integer(r, "interviewer_id", 0) == call.myId() || contains(list(r, "interviewer_ids"), call.myId()))).size());
        // Work reports: those sent to me since message_from_time, and whether my department
        // wrote any since report_from_time ("yyyy-MM-dd HH:mm:ss"; none given means none seen).
        String messageFrom = call.str("message_from_time");
        String reportFrom = call.str("report_from_time");
        int department = integer(call.me(), "organize", 0);
        int reports = 0;
        boolean update = false;
        for (JsonObject report : store.where("reports", r -> integer(r, "tenant_id", 0) == call.tenantId()
                && integer(r, "employee_id", 0) != call.myId())) {
            String at = text(report, "updated_at").isEmpty() ? text(report, "created_at") : text(report, "updated_at");
            if (contains(list(report, "receiver_ids"), call.myId()) && at.compareTo(messageFrom) > 0) {
                reports++;
            }
            JsonObject author = store.byId("employees", integer(report, "employee_id", 0));
            if (author != null && integer(author, "organize", 0) == department && at.compareTo(reportFrom) > 0) {
                update = true;
            }
        }
        data.addProperty("report_count", reports);
        data.addProperty("has_report_update", update);
    }

    /** The company's notices addressed to the employee's department (or to all) that he has not read. */
    private static int unreadNotices(Store store, JsonObject me) {
        Set<Integer> chain = new java.util.HashSet<>();
        int department = integer(me, "organize", 0);
        while (department > 0 && chain.add(department)) {
            JsonObject row = store.byId("departments", department);
            department = row == null ? 0 : integer(row, "tree_pid", 0);
        }
        int myId = integer(me, "id", 0);
        int unread = 0;
        for (JsonObject notice : store.where("notices", n -> integer(n, "tenant_id", 0) == integer(me, "tenant_id", 0))) {
            JsonArray targets = list(notice, "organize_ids");
            boolean mine = targets.size() == 0;
            for (JsonElement target : targets) {
                mine |= chain.contains(target.getAsInt());
            }
            if (mine && !contains(list(notice, "read_by"), myId)) {
                unread++;
            }
        }
        return unread;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static void datesFromDaysAgo(Store store, String table, boolean signTime) {
        for (JsonObject row : rows(store, table)) {
            if (!row.has("days_ago")) {
                continue;
            }
            LocalDate date = LocalDate.now().minusDays(row.get("days_ago").getAsInt());
            String time = row.has("time") ? text(row, "time") : "09:00:00";
            row.addProperty("date", date.format(DAY));
            row.addProperty("stamp", LocalDateTime.of(date, LocalTime.parse(time, SECONDS))
                    .atZone(ZoneId.systemDefault()).toEpochSecond());
            if (signTime) {
                row.addProperty("sign_time", date.format(DAY) + " " + time);
                row.remove("time");
            }
            row.remove("days_ago");
        }
    }

    private static List<JsonObject> rows(Store store, String table) {
        return store.where(table, r -> true);
    }

    private static long epoch(LocalDate date, String clock) {
        if (clock.isEmpty()) {
            return 0;
        }
        return LocalDateTime.of(date, LocalTime.parse(clock, CLOCK)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long stamp(JsonObject row) {
        return row.has("stamp") ? row.get("stamp").getAsLong() : 0;
    }

    private static String clock(JsonObject card) {
        return Instant.ofEpochSecond(stamp(card)).atZone(ZoneId.systemDefault()).toLocalTime().format(CLOCK);
    }

    static int integer(JsonObject row, String key, int fallback) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull()) {
            return fallback;
        }
        try {
            return value.getAsJsonPrimitive().isBoolean() ? (value.getAsBoolean() ? 1 : 0) : (int) value.getAsDouble();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static boolean bool(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return false;
        }
        return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : integer(row, key, 0) != 0;
    }

    private static JsonArray list(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static boolean contains(JsonArray array, int id) {
        for (JsonElement each : array) {
            if (each.isJsonPrimitive() && each.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static double number(Call call, String key) {
        try {
            return call.has(key) ? Double.parseDouble(call.str(key)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
