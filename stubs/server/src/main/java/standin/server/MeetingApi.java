package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.server.ContactApi.employee;
import static standin.server.ContactApi.integer;
import static standin.server.ContactApi.str;

/**
 * Meeting rooms, booking by half-hour slots, the caller's meetings, and the day's schedule of
 * meetings and interviews. Tables: "meeting_rooms" (tenant_id, name, locate, capacity,
 * is_project), "meetings" (tenant_id, room_id, title, content, date, start_at, end_at "HH:mm",
 * organizer_id, join_ids, cancelled); a seed meeting may give days_from_today instead of date, or
 * minutes_from_now and duration_minutes instead of date and times.
 * Interviews come from the recruitment table "resumes" (tenant_id, name, interview_start and
 * interview_end "yyyy-MM-dd HH:mm", interviewer_id or interviewer_ids).
 */
final class MeetingApi {

    static final int PAGE_SIZE = 10;

    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] STATUS = {"", "未开始", "进行中", "已结束"};

    private MeetingApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        for (JsonElement element : store.table("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            if (!meeting.has("date") && meeting.has("days_from_today")) {
                meeting.addProperty("date", LocalDate.now().plusDays(integer(meeting, "days_from_today", 0)).toString());
            }
            if (!meeting.has("date") && meeting.has("minutes_from_now")) {
                // From the next half hour on, so that it is upcoming or under way whenever the
                // server starts; one that would run past midnight moves to 09:00 the next day.
                LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
                LocalDateTime start = now.plusMinutes(30 - now.getMinute() % 30 + integer(meeting, "minutes_from_now", 0));
                int length = integer(meeting, "duration_minutes", 60);
                LocalDateTime end = start.plusMinutes(length);
                if (!end.toLocalDate().equals(start.toLocalDate()) && !end.toLocalTime().equals(LocalTime.MIDNIGHT)) {
                    start = start.toLocalDate().plusDays(1).atTime(9, 0);
                    end = start.plusMinutes(length);
                }
                meeting.addProperty("date", start.toLocalDate().toString());
                meeting.addProperty("start_at", start.toLocalTime().toString());
                meeting.addProperty("end_at", end.toLocalTime().equals(LocalTime.MIDNIGHT) ? "24:00" : end.toLocalTime().toString());
            }
            if (!meeting.has("join_ids")) {
                meeting.add("join_ids", new JsonArray());
            }
        }

        // The company's rooms with the day's bookings, sorted by start (MeetingTime.resource);
        // last_order marks the room of the caller's latest booking.
        server.route("/meeting_reserve_host", call -> {
            String date = date(call.has("date") ? call.str("date") : LocalDate.now().toString());
            List<JsonObject> mine = store.where("meetings", m -> integer(m, "tenant_id", 0) == call.tenantId()
                    && integer(m, "organizer_id", 0) == call.myId());
            int lastRoom = mine.isEmpty() ? 0 : integer(mine.get(mine.size() - 1), "room_id", 0);
            JsonArray resource = new JsonArray();
            for (JsonObject room : rooms(store, call)) {
                JsonObject item = room(room);
                item.addProperty("last_order", integer(room, "id", 0) == lastRoom);
                JsonArray reserve = new JsonArray();
                for (JsonObject meeting : booked(store, integer(room, "id", 0), date, 0)) {
                    JsonObject booking = new JsonObject();
                    booking.addProperty("id", integer(meeting, "id", 0));
                    booking.addProperty("title", str(meeting, "title"));
                    booking.addProperty("content", str(meeting, "content"));
                    booking.addProperty("date", str(meeting, "date"));
                    booking.addProperty("start_at", str(meeting, "start_at"));
                    booking.addProperty("end_at", str(meeting, "end_at"));
                    booking.addProperty("employee_name", name(store, call, integer(meeting, "organizer_id", 0)));
                    reserve.add(booking);
                }
                item.add("reserve", reserve);
                resource.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("date", date);
            data.add("resource", resource);
            return data;
        });

        // The rooms, paged (MeetingResource).
        server.route("/meeting_resource_list", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject room : rooms(store, call)) {
                rows.add(room(room));
            }
            return Store.page(rows, Math.max(1, call.integer("page", 1)), PAGE_SIZE);
        });

        // The meetings the caller books or joins, latest day first and by time within a day.
        server.route("/meeting_for_me", call -> {
            List<JsonObject> meetings = myMeetings(store, call);
            meetings.sort(Comparator.comparing((JsonObject m) -> str(m, "date")).reversed()
                    .thenComparing(m -> str(m, "start_at")));
            JsonArray rows = new JsonArray();
            for (JsonObject meeting : meetings) {
                JsonObject item = new JsonObject();
                item.addProperty("id", integer(meeting, "id", 0));
                item.addProperty("title", str(meeting, "title"));
                item.addProperty("date", str(meeting, "date"));
                item.addProperty("week", WEEK[LocalDate.parse(str(meeting, "date")).getDayOfWeek().getValue() - 1]);
                item.addProperty("start_at", str(meeting, "start_at"));
                item.addProperty("end_at", str(meeting, "end_at"));
                JsonObject room = store.byId("meeting_rooms", integer(meeting, "room_id", 0));
                item.addProperty("room_name", room == null ? "" : str(room, "name"));
                item.addProperty("employee_name", name(store, call, integer(meeting, "organizer_id", 0)));
                item.addProperty("status", status(meeting));
                rows.add(item);
            }
            return Store.page(rows, Math.max(1, call.integer("page", 1)), PAGE_SIZE);
        });

        server.route("/meeting_detail", call -> {
            JsonObject meeting = meeting(store, call);
            JsonObject data = new JsonObject();
            data.addProperty("id", integer(meeting, "id", 0));
            data.addProperty("title", str(meeting, "title"));
            data.addProperty("content", str(meeting, "content"));
            data.addProperty("date", str(meeting, "date"));
            data.addProperty("start_at", str(meeting, "start_at"));
            data.addProperty("end_at", str(meeting, "end_at"));
            data.addProperty("employee_name", name(store, call, integer(meeting, "organizer_id", 0)));
            int status = status(meeting);
            data.addProperty("status", String.valueOf(status));
            data.addProperty("status_name", STATUS[status]);
            boolean mine = integer(meeting, "organizer_id", 0) == call.myId() && status != 3;
            data.addProperty("is_adjust", mine);
            data.addProperty("is_cancel", mine);
            JsonArray joins = new JsonArray();
            for (JsonElement id : meeting.getAsJsonArray("join_ids")) {
                JsonObject employee = employee(store, call.tenantId(), id.getAsInt());
                if (employee != null) {
                    joins.add(ContactApi.contact(store, employee));
                }
            }
            data.add("joins", joins);
            JsonObject room = store.byId("meeting_rooms", integer(meeting, "room_id", 0));
            data.add("room", room == null ? null : room(room));
            return data;
        });

        server.route("/meeting_reserve", call -> {
            JsonObject meeting = new JsonObject();
            meeting.addProperty("tenant_id", call.tenantId());
            meeting.addProperty("organizer_id", call.myId());
            fill(store, call, meeting, 0);
            meeting.addProperty("cancelled", false);
            store.insert("meetings", meeting);
            call.message = "预订成功";
            JsonObject data = new JsonObject();
            data.addProperty("id", integer(meeting, "id", 0));
            return data;
        });

        server.route("/meeting_update", call -> {
            JsonObject meeting = ownMeeting(store, call, "调整");
            JsonObject changed = meeting.deepCopy();
            fill(store, call, changed, integer(meeting, "id", 0));
            for (String key : changed.keySet()) {
                meeting.add(key, changed.get(key));
            }
            call.message = "调整成功";
            JsonObject data = new JsonObject();
            data.addProperty("id", integer(meeting, "id", 0));
            return data;
        });

        // Cancelling frees the room's slot; the meeting no longer shows anywhere.
        server.route("/meeting_cancel", call -> {
            JsonObject meeting = ownMeeting(store, call, "取消");
            meeting.addProperty("cancelled", true);
            call.message = "会议已取消";
            return null;
        });

        // The caller's day: meetings and interviews of {date}, and for the seven days from today
        // whether each has any (meeting_feature, matched to the home panel's dates by position).
        server.route("/adapp_get_meeting", call -> {
            String date = date(call.has("date") ? call.str("date") : LocalDate.now().toString());
            List<JsonObject> events = new ArrayList<>();
            int meetings = 0;
            for (JsonObject meeting : myMeetings(store, call)) {
                if (str(meeting, "date").equals(date)) {
                    JsonObject event = new JsonObject();
                    event.addProperty("id", integer(meeting, "id", 0));
                    event.addProperty("type", "meeting");
                    event.addProperty("date", date);
                    event.addProperty("title", str(meeting, "title"));
                    event.addProperty("start_at", str(meeting, "start_at"));
                    event.addProperty("end_at", str(meeting, "end_at"));
                    event.addProperty("meeting_id", integer(meeting, "id", 0));
                    event.addProperty("status", status(meeting));
                    event.addProperty("employee_id", integer(meeting, "organizer_id", 0));
                    event.addProperty("resume_id", 0);
                    events.add(event);
                    meetings++;
                }
            }
            int interviews = 0;
            for (JsonObject resume : myInterviews(store, call)) {
                if (str(resume, "interview_start").startsWith(date)) {
                    LocalDateTime start = MailApi.parseDeal(str(resume, "interview_start"));
                    LocalDateTime end = MailApi.parseDeal(str(resume, "interview_end"));
                    if (start == null) {
                        continue;
                    }
                    if (end == null || !end.isAfter(start)) {
                        end = start.plusHours(1);
                    }
                    LocalDateTime now = LocalDateTime.now();
                    JsonObject event = new JsonObject();
                    event.addProperty("id", integer(resume, "id", 0));
                    event.addProperty("type", "resume");
                    event.addProperty("date", date);
                    event.addProperty("title", "面试：" + str(resume, "name"));
                    event.addProperty("start_at", start.toLocalTime().toString());
                    event.addProperty("end_at", end.toLocalTime().toString());
                    event.addProperty("meeting_id", 0);
                    event.addProperty("status", now.isBefore(start) ? 1 : now.isBefore(end) ? 2 : 3);
                    event.addProperty("employee_id", call.myId());
                    event.addProperty("resume_id", integer(resume, "id", 0));
                    events.add(event);
                    interviews++;
                }
            }
            events.sort(Comparator.comparing(e -> str(e, "start_at")));
            JsonObject list = new JsonObject();
            list.addProperty("num", events.size());
            list.add("data", Store.array(events));
            JsonArray feature = new JsonArray();
            for (int i = 0; i < 7; i++) {
                String day = LocalDate.now().plusDays(i).toString();
                boolean busy = false;
                for (JsonObject meeting : myMeetings(store, call)) {
                    busy |= str(meeting, "date").equals(day);
                }
                for (JsonObject resume : myInterviews(store, call)) {
                    busy |= str(resume, "interview_start").startsWith(day);
                }
                JsonObject item = new JsonObject();
                item.addProperty("date", day);
                item.addProperty("is_affair", busy);
                feature.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("meeting_list", list);
            data.addProperty("meeting_count", meetings);
            data.addProperty("resume_count", interviews);
            data.add("meeting_feature", feature);
            return data;
        });
    }

    private static List<JsonObject> rooms(Store store, Call call) {
        return store.where("meeting_rooms", r -> integer(r, "tenant_id", 0) == call.tenantId());
    }

    /** A room as ResourceItem reads it. */
    private static JsonObject room(JsonObject room) {
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(room, "id", 0));
        item.addProperty("name", str(room, "name"));
        item.addProperty("locate", str(room, "locate"));
        item.addProperty("capacity", integer(room, "capacity", 0));
        item.addProperty("is_project", integer(room, "is_project", 0));
        return item;
    }

    /** The room's meetings of the day that still stand, by start, leaving out one meeting (0: none). */
    private static List<JsonObject> booked(Store store, int roomId, String date, int except) {
        List<JsonObject> meetings = store.where("meetings", m -> integer(m, "room_id", 0) == roomId
                && str(m, "date").equals(date) && !ContactApi.bool(m, "cancelled") && integer(m, "id", 0) != except);
        meetings.sort(Comparator.comparing(m -> str(m, "start_at")));
        return meetings;
    }

    private static List<JsonObject> myMeetings(Store store, Call call) {
        return store.where("meetings", m -> integer(m, "tenant_id", 0) == call.tenantId()
                && !ContactApi.bool(m, "cancelled")
                && (integer(m, "organizer_id", 0) == call.myId() || ContactApi.contains(m.getAsJsonArray("join_ids"), call.myId())));
    }

    /** Interviews of the recruitment table that the caller holds. */
    private static List<JsonObject> myInterviews(Store store, Call call) {
        return store.where("resumes", r -> integer(r, "tenant_id", 0) == call.tenantId()
                && !str(r, "interview_start").isEmpty()
                && (integer(r, "interviewer_id", 0) == call.myId()
                || (r.has("interviewer_ids") && r.get("interviewer_ids").isJsonArray()
                && ContactApi.contains(r.getAsJsonArray("interviewer_ids"), call.myId()))));
    }

    /** The meeting of {id} in the caller's company; code 2 when it is gone. */
    private static JsonObject meeting(Store store, Call call) throws ApiException {
        JsonObject meeting = store.byId("meetings", call.integer("id", 0));
        if (meeting == null || integer(meeting, "tenant_id", 0) != call.tenantId()) {
            throw new ApiException(2, "会议不存在");
        }
        if (ContactApi.bool(meeting, "cancelled")) {
            throw new ApiException(2, "该会议已取消");
        }
        return meeting;
    }

    private static JsonObject ownMeeting(Store store, Call call, String action) throws ApiException {
        JsonObject meeting = meeting(store, call);
        if (integer(meeting, "organizer_id", 0) != call.myId()) {
            throw new ApiException(1, "只有预订人可以" + action + "会议");
        }
        if (status(meeting) == 3) {
            throw new ApiException(1, "会议已结束，不能" + action);
        }
        return meeting;
    }

    /** Checks the booking in the params and writes it into the meeting (except: its own id when adjusting). */
    private static void fill(Store store, Call call, JsonObject meeting, int except) throws ApiException {
        String title = call.str("title").trim();
        if (title.isEmpty()) {
            throw new ApiException(1, "会议主题不能为空！");
        }
        List<Integer> joins = ContactApi.ids(call, "join_ids");
        if (joins.isEmpty()) {
            throw new ApiException(1, "请选择参会人员！");
        }
        for (int id : joins) {
            if (employee(store, call.tenantId(), id) == null) {
                throw new ApiException(1, "参会人员不存在");
            }
        }
        JsonObject room = store.byId("meeting_rooms", call.integer("room_id", 0));
        if (room == null || integer(room, "tenant_id", 0) != call.tenantId()) {
            throw new ApiException(1, "请选择会议室");
        }
        String date = date(call.str("date"));
        int start = minutes(call.str("start_at"));
        int end = minutes(call.str("end_at"));
        if (start < 0 || end < 0) {
            throw new ApiException(1, "请选择会议时间");
        }
        if (end <= start) {
            throw new ApiException(1, "结束时间必须晚于开始时间");
        }
        LocalDateTime begin = LocalDate.parse(date).atStartOfDay().plusMinutes(start);
        boolean unchanged = except > 0 && date.equals(str(meeting, "date")) && start == minutes(str(meeting, "start_at"));
        if (!unchanged && begin.isBefore(LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(LocalDateTime.now().getMinute() % 30))) {
            throw new ApiException(1, "不能预订已经过去的时间");
        }
        for (JsonObject other : booked(store, integer(room, "id", 0), date, except)) {
            if (minutes(str(other, "start_at")) < end && start < minutes(str(other, "end_at"))) {
                throw new ApiException(1, "该时间段会议室已被预订（" + str(other, "start_at") + "-" + str(other, "end_at") + " " + str(other, "title") + "）");
            }
        }
        meeting.addProperty("title", title);
        meeting.addProperty("content", call.str("content"));
        meeting.addProperty("room_id", integer(room, "id", 0));
        meeting.addProperty("date", date);
        meeting.addProperty("start_at", call.str("start_at").trim());
        meeting.addProperty("end_at", call.str("end_at").trim());
        meeting.add("join_ids", ContactApi.intArray(joins));
    }

    private static String date(String text) throws ApiException {
        try {
            return LocalDate.parse(text.trim().length() > 10 ? text.trim().substring(0, 10) : text.trim()).toString();
        } catch (DateTimeParseException e) {
            throw new ApiException(1, "请选择日期");
        }
    }

    /** "HH:mm" as minutes of the day ("24:00" is 1440), -1 when unreadable. */
    static int minutes(String text) {
        String[] parts = text.trim().split(":+");
        try {
            int minutes = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            return minutes >= 0 && minutes <= 24 * 60 ? minutes : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 1 not started, 2 in progress, 3 over, by the clock. */
    static int status(JsonObject meeting) {
        LocalDateTime day = LocalDate.parse(str(meeting, "date")).atStartOfDay();
        LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(day.plusMinutes(minutes(str(meeting, "start_at"))))) {
            return 1;
        }
        return now.isBefore(day.plusMinutes(minutes(str(meeting, "end_at")))) ? 2 : 3;
    }

    private static String name(Store store, Call call, int id) {
        JsonObject employee = employee(store, call.tenantId(), id);
        return employee == null ? "" : str(employee, "name");
    }
}
