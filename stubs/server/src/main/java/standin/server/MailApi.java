package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static standin.server.ContactApi.employee;
import static standin.server.ContactApi.integer;
import static standin.server.ContactApi.longValue;
import static standin.server.ContactApi.str;

/**
 * The internal mailbox: received, sent and to-do boxes, reading, votes, to-do reminders, deleting,
 * writing with attachments, recent contacts and mail groups.
 * Tables: "mails" (one row per mail: tenant_id, creator_id, title, content, content_html,
 * slave_ids, receive_eids, copy_eids, created_at in ms, vote, vote_end_at in ms, if_allsee,
 * is_forward, forward_of, draft), "mail_boxes" (one row per person and box: mail_id, employee_id,
 * box "send"|"receive"|"draft", copy, is_read, is_pending, is_complete, is_delete, deal_date,
 * vote_result, notified), "mail_slaves" (uploaded attachments: tenant_id, employee_id, name, size,
 * source, thumb), "mail_groups" (tenant_id, name, member_ids).
 * The id the app sees for a mail is its mail_boxes row (each person's copy keeps its own state);
 * common_id is the mail's own id. Seed mails may give days_ago + time instead of created_at,
 * vote_days_from_today instead of vote_end_at, read_by, votes {eid: 1|2} and pending
 * [{employee_id, box, days_from_today}]; their box rows are made at start.
 */
final class MailApi {

    static final int PAGE_SIZE = 20;

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd HH:mm");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    private static final LocalTime REMIND_AT = LocalTime.of(9, 0);
    private static final String[] PHOTO_SUFFIXES = {"png", "jpg", "jpeg", "gif", "bmp"};

    private MailApi() {
    }

    static void register(StandInServer server) {
        Store store = server.store();
        prepareSeed(store);

        server.route("/mail_app_index", call -> {
            String box = call.has("search_type") ? call.str("search_type") : "receive";
            String filter = "all";
            if (box.equals("receive")) {
                if (call.str("un_read").equals("1")) {
                    filter = "un_read";
                } else if (call.str("vote").equals("1")) {
                    filter = "vote";
                } else if (call.str("has_slave").equals("1")) {
                    filter = "has_slave";
                }
            } else if (box.equals("wait") && call.has("pending_type")) {
                filter = call.str("pending_type");
            }
            List<JsonObject> rows = boxRows(store, call, box, filter, call.str("key_words").trim());
            JsonArray items = new JsonArray();
            for (JsonObject row : rows) {
                items.add(item(store, call, row));
            }
            int page = Math.max(1, call.integer("page", 1));
            JsonObject data = Store.page(items, page, PAGE_SIZE);
            // New mail since the received box was last fetched, for the "收到N封新邮件" tip.
            int fresh = 0;
            if (box.equals("receive") && page == 1 && !call.has("key_words")) {
                for (JsonObject row : myRows(store, call)) {
                    if (str(row, "box").equals("receive") && !ContactApi.bool(row, "notified")) {
                        row.addProperty("notified", true);
                        fresh++;
                    }
                }
            }
            data.addProperty("receive_totals", fresh);
            data.addProperty("un_read", boxRows(store, call, "receive", "un_read", "").size());
            int pending = 0;
            for (JsonObject row : boxRows(store, call, "wait", "all", "")) {
                if (!str(row, "is_delete").equals("1")) {
                    pending++;
                }
            }
            data.addProperty("pending_count", pending);
            return data;
        });

        server.route("/mail_detail", call -> {
            JsonObject row = myRow(store, call, call.integer("mail_id", 0));
            JsonObject mail = store.byId("mails", integer(row, "mail_id", 0));
            String box = call.has("mail_box") ? call.str("mail_box") : str(row, "box");
            int pre = 0;
            int next = 0;
            if (call.has("search_type")) {
                List<JsonObject> list = boxRows(store, call, box, call.str("search_type"), "");
                if (!list.contains(row)) {
                    list.add(row);
                    list.sort(newestFirst(store));
                }
                int at = list.indexOf(row);
                pre = at > 0 ? integer(list.get(at - 1), "id", 0) : 0;
                next = at < list.size() - 1 ? integer(list.get(at + 1), "id", 0) : 0;
            }
            if (str(row, "box").equals("receive")) {
                row.addProperty("is_read", 1);
            }
            JsonObject data = item(store, call, row);
            data.addProperty("created_at", format(longValue(mail, "created_at", 0)));
            data.addProperty("content_html", str(mail, "content_html"));
            data.addProperty("pre_mail_id", pre);
            data.addProperty("next_mail_id", next);
            data.addProperty("mail_type", str(row, "box").equals("receive") ? 1 : 2);
            data.addProperty("if_allsee", integer(mail, "if_allsee", 1));
            data.addProperty("vote_result", integer(row, "vote_result", 0));
            long voteEnd = longValue(mail, "vote_end_at", 0);
            data.addProperty("vote_end_at", voteEnd);
            data.addProperty("vote_end_at_time", voteEnd > 0 ? format(voteEnd) : "");
            data.addProperty("vote_status", voteEnded(mail) ? 1 : 0);
            data.add("receive_emps", people(store, call, mail.getAsJsonArray("receive_eids")));
            data.add("copy_emps", people(store, call, mail.getAsJsonArray("copy_eids")));
            JsonArray read = new JsonArray();
            JsonArray unread = new JsonArray();
            JsonArray agree = new JsonArray();
            JsonArray reject = new JsonArray();
            JsonArray unVoted = new JsonArray();
            for (JsonObject receiver : store.where("mail_boxes", b -> integer(b, "mail_id", 0) == integer(mail, "id", 0)
                    && str(b, "box").equals("receive"))) {
                JsonObject person = person(store, call, integer(receiver, "employee_id", 0));
                if (person == null) {
                    continue;
                }
                (integer(receiver, "is_read", 0) == 1 ? read : unread).add(person);
                int vote = integer(receiver, "vote_result", 0);
                (vote == 1 ? agree : vote == 2 ? reject : unVoted).add(person);
            }
            JsonObject readDetail = new JsonObject();
            readDetail.add("read", read);
            readDetail.add("un_read", unread);
            data.add("read_detail", readDetail);
            JsonObject voteDetail = new JsonObject();
            voteDetail.add("agree", agree);
            voteDetail.add("reject", reject);
            voteDetail.add("un_vote", unVoted);
            data.add("vote_detail", voteDetail);
            JsonArray slaves = new JsonArray();
            for (JsonElement id : mail.getAsJsonArray("slave_ids")) {
                JsonObject slave = store.byId("mail_slaves", id.getAsInt());
                if (slave != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", integer(slave, "id", 0));
                    item.addProperty("name", str(slave, "name"));
                    item.addProperty("source", str(slave, "source"));
                    item.addProperty("thumb", str(slave, "thumb"));
                    item.addProperty("size", longValue(slave, "size", 0));
                    slaves.add(item);
                }
            }
            data.add("slave_data", slaves);
            return data;
        });

        // An attachment sent as multipart "file" with {token, file_name}: kept, and its id
        // (a string) is the reply that the mail then names in slave_data.
        server.route("/mail_app_upload", call -> {
            JsonElement file = call.params.get("file");
            if (file == null || !file.isJsonObject()) {
                throw new ApiException(1, "请选择要上传的附件");
            }
            String name = call.has("file_name") ? call.str("file_name") : str(file.getAsJsonObject(), "name");
            name = name.replace('/', '_').replace('\\', '_');
            byte[] content = Base64.getDecoder().decode(str(file.getAsJsonObject(), "base64"));
            String source = ContactApi.fileUrl(store.putFile(name, content));
            JsonObject slave = new JsonObject();
            slave.addProperty("tenant_id", call.tenantId());
            slave.addProperty("employee_id", call.myId());
            slave.addProperty("name", name);
            slave.addProperty("size", content.length);
            slave.addProperty("source", source);
            slave.addProperty("thumb", isPhoto(name) ? source : "");
            store.insert("mail_slaves", slave);
            call.message = "上传成功";
            return String.valueOf(integer(slave, "id", 0));
        });

        // Sends a mail (type 0) to receive_eids and copy_eids, or keeps it as a draft (type 1).
        server.route("/mail_add", call -> {
            boolean draft = call.integer("type", 0) == 1;
            List<Integer> receivers = ContactApi.ids(call, "receive_eids");
            List<Integer> copies = ContactApi.ids(call, "copy_eids");
            if (!draft && receivers.isEmpty()) {
                throw new ApiException(1, "请选择收件人");
            }
            for (int id : concat(receivers, copies)) {
                if (employee(store, call.tenantId(), id) == null) {
                    throw new ApiException(1, "收件人不存在");
                }
            }
            List<Integer> slaves = ContactApi.ids(call, "slave_data");
            for (int id : slaves) {
                JsonObject slave = store.byId("mail_slaves", id);
                if (slave == null || integer(slave, "tenant_id", 0) != call.tenantId()) {
                    throw new ApiException(1, "附件不存在");
                }
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("tenant_id", call.tenantId());
            mail.addProperty("creator_id", call.myId());
            mail.addProperty("title", call.str("title"));
            mail.addProperty("content", call.str("content"));
            mail.addProperty("content_html", call.str("content_html"));
            mail.add("slave_ids", ContactApi.intArray(slaves));
            mail.add("receive_eids", ContactApi.intArray(receivers));
            mail.add("copy_eids", ContactApi.intArray(copies));
            mail.addProperty("created_at", System.currentTimeMillis());
            mail.addProperty("vote", 0);
            mail.addProperty("is_forward", call.integer("is_forward", 0));
            mail.addProperty("forward_of", call.integer("common_id", 0));
            mail.addProperty("draft", draft);
            store.insert("mails", mail);
            if (draft) {
                addBox(store, mail, call.myId(), "draft", false);
                call.message = "草稿已保存";
                return null;
            }
            deliver(store, mail, false);
            call.message = "发送成功";
            JsonObject data = new JsonObject();
            data.addProperty("common_id", integer(mail, "id", 0));
            return data;
        });

        server.route("/mail_vote", call -> {
            JsonObject row = myRow(store, call, call.integer("mail_id", 0));
            JsonObject mail = store.byId("mails", integer(row, "mail_id", 0));
            if (integer(mail, "vote", 0) != 1 || !str(row, "box").equals("receive")) {
                throw new ApiException(1, "该邮件没有投票");
            }
            if (voteEnded(mail)) {
                throw new ApiException(1, "投票已结束");
            }
            if (integer(row, "vote_result", 0) > 0) {
                throw new ApiException(1, "您已投过票");
            }
            int vote = call.integer("vote_type", 0);
            if (vote != 1 && vote != 2) {
                throw new ApiException(1, "请选择同意或拒绝");
            }
            row.addProperty("vote_result", vote);
            call.message = "投票成功";
            return null;
        });

        // A to-do with a reminder: type 1 tomorrow, 2 the day after, 3 next Monday, 4 deal_date,
        // 5 no date.
        server.route("/mail_app_add_pending", call -> {
            JsonObject row = myRow(store, call, call.integer("mail_id", 0));
            LocalDate today = LocalDate.now();
            String deal;
            switch (call.integer("type", 0)) {
                case 1:
                    deal = LocalDateTime.of(today.plusDays(1), REMIND_AT).format(MINUTE);
                    break;
                case 2:
                    deal = LocalDateTime.of(today.plusDays(2), REMIND_AT).format(MINUTE);
                    break;
                case 3:
                    deal = LocalDateTime.of(today.with(TemporalAdjusters.next(DayOfWeek.MONDAY)), REMIND_AT).format(MINUTE);
                    break;
                case 4:
                    LocalDateTime chosen = parseDeal(call.str("deal_date"));
                    if (chosen == null) {
                        throw new ApiException(1, "请选择提醒时间");
                    }
                    deal = chosen.format(MINUTE);
                    break;
                case 5:
                    deal = "";
                    break;
                default:
                    throw new ApiException(1, "请选择提醒时间");
            }
            row.addProperty("is_pending", "1");
            row.addProperty("is_complete", "0");
            row.addProperty("deal_date", deal);
            call.message = "设置成功";
            return null;
        });

        server.route("/mail_set_complete", call -> {
            List<Integer> ids = ContactApi.ids(call, call.has("mail_ids") ? "mail_ids" : "mail_id");
            for (JsonObject row : myRows(store, call, ids)) {
                row.addProperty("is_complete", "1");
                row.addProperty("is_pending", "0");
            }
            call.message = "已完成";
            return null;
        });

        server.route("/mail_mail_soft_delete", call -> {
            for (JsonObject row : myRows(store, call, ContactApi.ids(call, "mail_ids"))) {
                row.addProperty("is_delete", "1");
            }
            call.message = "邮件已移至已删除";
            return null;
        });

        // Removes the caller's copies of the mails for good (mail_type names the list they were in).
        server.route("/mail_delete", call -> {
            for (JsonObject row : myRows(store, call, ContactApi.ids(call, "mail_ids"))) {
                store.delete("mail_boxes", row);
            }
            call.message = "删除成功";
            return null;
        });

        // The people the caller last wrote to, newest first (ContactList: [{"k", "v": [...]}]).
        server.route("/mail_recent_contacts", call -> {
            List<JsonObject> sent = store.where("mails", m -> integer(m, "tenant_id", 0) == call.tenantId()
                    && integer(m, "creator_id", 0) == call.myId() && !ContactApi.bool(m, "draft"));
            sent.sort(Comparator.comparingLong((JsonObject m) -> longValue(m, "created_at", 0)).reversed());
            Set<Integer> seen = new LinkedHashSet<>();
            for (JsonObject mail : sent) {
                for (JsonElement id : concatArrays(mail.getAsJsonArray("receive_eids"), mail.getAsJsonArray("copy_eids"))) {
                    if (id.getAsInt() != call.myId() && seen.size() < 10) {
                        seen.add(id.getAsInt());
                    }
                }
            }
            JsonArray contacts = new JsonArray();
            for (int id : seen) {
                JsonObject employee = employee(store, call.tenantId(), id);
                if (employee != null) {
                    contacts.add(ContactApi.contact(store, employee));
                }
            }
            JsonArray data = new JsonArray();
            if (contacts.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("k", "最近联系人");
                group.add("v", contacts);
                data.add(group);
            }
            return data;
        });

        // The company's mail groups with their members in A–Z order (MailGroupItemBean).
        server.route("/mail_group_index", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject group : store.where("mail_groups", g -> integer(g, "tenant_id", 0) == call.tenantId())) {
                List<JsonObject> members = new ArrayList<>();
                for (JsonElement id : group.getAsJsonArray("member_ids")) {
                    JsonObject employee = employee(store, call.tenantId(), id.getAsInt());
                    if (employee != null) {
                        members.add(employee);
                    }
                }
                members.sort(ContactApi.byName());
                JsonArray items = new JsonArray();
                for (JsonObject employee : members) {
                    JsonObject member = new JsonObject();
                    member.addProperty("id", integer(employee, "id", 0));
                    member.addProperty("name", str(employee, "name"));
                    member.addProperty("avatar", str(employee, "avatar"));
                    member.addProperty("organize_name", ContactApi.departmentName(store, integer(employee, "organize", 0)));
                    member.addProperty("letter", ContactApi.letter(str(employee, "name")));
                    items.add(member);
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", integer(group, "id", 0));
                item.addProperty("name", str(group, "name"));
                item.addProperty("count", items.size());
                item.add("item", items);
                data.add(item);
            }
            return data;
        });
    }

    // ---- boxes ----

    /** The caller's rows of a box ("receive", "send" or "wait") after a filter and a keyword, newest first. */
    private static List<JsonObject> boxRows(Store store, Call call, String box, String filter, String keyword) {
        LocalDate today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : myRows(store, call)) {
            JsonObject mail = store.byId("mails", integer(row, "mail_id", 0));
            if (mail == null) {
                continue;
            }
            String own = str(row, "box");
            boolean deleted = str(row, "is_delete").equals("1");
            boolean wanted;
            switch (box) {
                case "receive":
                    wanted = own.equals("receive") && !deleted;
                    if (filter.equals("un_read")) {
                        wanted &= integer(row, "is_read", 0) == 0;
                    } else if (filter.equals("vote")) {
                        wanted &= integer(mail, "vote", 0) == 1;
                    } else if (filter.equals("has_slave")) {
                        wanted &= mail.getAsJsonArray("slave_ids").size() > 0;
                    }
                    break;
                case "send":
                    wanted = own.equals("send") && !deleted;
                    break;
                case "wait":
                    wanted = (own.equals("send") || own.equals("receive")) && str(row, "is_pending").equals("1")
                            && !str(row, "is_complete").equals("1");
                    if (wanted && !filter.equals("all") && !filter.isEmpty()) {
                        LocalDateTime deal = parseDeal(str(row, "deal_date"));
                        switch (filter) {
                            case "delay":
                                wanted = deal != null && deal.toLocalDate().isBefore(today);
                                break;
                            case "today":
                                wanted = deal != null && deal.toLocalDate().isEqual(today);
                                break;
                            case "future":
                                wanted = deal != null && deal.toLocalDate().isAfter(today);
                                break;
                            case "other":
                                wanted = deal == null;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    wanted = false;
            }
            if (wanted && !keyword.isEmpty()) {
                wanted = str(mail, "title").contains(keyword) || str(mail, "content").contains(keyword)
                        || name(store, call, integer(mail, "creator_id", 0)).contains(keyword)
                        || names(store, call, mail.getAsJsonArray("receive_eids")).contains(keyword);
            }
            if (wanted) {
                rows.add(row);
            }
        }
        rows.sort(newestFirst(store));
        return rows;
    }

    private static Comparator<JsonObject> newestFirst(Store store) {
        return Comparator.comparingLong((JsonObject row) -> {
            JsonObject mail = store.byId("mails", integer(row, "mail_id", 0));
            return mail == null ? 0 : longValue(mail, "created_at", 0);
        }).thenComparingInt(row -> integer(row, "id", 0)).reversed();
    }

    private static List<JsonObject> myRows(Store store, Call call) {
        return store.where("mail_boxes", b -> integer(b, "employee_id", 0) == call.myId()
                && integer(b, "tenant_id", 0) == call.tenantId());
    }

    private static JsonObject myRow(Store store, Call call, int id) throws ApiException {
        JsonObject row = store.byId("mail_boxes", id);
        if (row == null || integer(row, "employee_id", 0) != call.myId() || integer(row, "tenant_id", 0) != call.tenantId()
                || store.byId("mails", integer(row, "mail_id", 0)) == null) {
            throw new ApiException(1, "邮件不存在或已被删除");
        }
        return row;
    }

    private static List<JsonObject> myRows(Store store, Call call, List<Integer> ids) throws ApiException {
        if (ids.isEmpty()) {
            throw new ApiException(1, "请选择邮件");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int id : ids) {
            rows.add(myRow(store, call, id));
        }
        return rows;
    }

    /** A row of the lists (MailList.MailItem); the detail adds to it. */
    private static JsonObject item(Store store, Call call, JsonObject row) {
        JsonObject mail = store.byId("mails", integer(row, "mail_id", 0));
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(row, "id", 0));
        item.addProperty("common_id", integer(mail, "id", 0));
        int creator = integer(mail, "creator_id", 0);
        item.addProperty("creator_id", creator);
        item.addProperty("creator_name", name(store, call, creator));
        item.addProperty("creator_avatar", avatar(store, call, creator));
        item.addProperty("title", str(mail, "title"));
        item.addProperty("content", str(mail, "content"));
        item.addProperty("created_at", longValue(mail, "created_at", 0));
        item.addProperty("has_slave", mail.getAsJsonArray("slave_ids").size() > 0 ? 1 : 0);
        item.addProperty("vote", integer(mail, "vote", 0));
        item.addProperty("is_read", integer(row, "is_read", 0));
        item.addProperty("is_pending", str(row, "is_pending").equals("1") ? "1" : "0");
        item.addProperty("is_complete", str(row, "is_complete").equals("1") ? "1" : "0");
        item.addProperty("is_delete", str(row, "is_delete").equals("1") ? "1" : "0");
        item.addProperty("deal_date", str(row, "deal_date"));
        item.addProperty("mark", str(row, "is_pending").equals("1") ? mark(str(row, "deal_date")) : "");
        item.addProperty("source", str(row, "box"));
        JsonArray receivers = mail.getAsJsonArray("receive_eids");
        int first = receivers.size() > 0 ? receivers.get(0).getAsInt() : 0;
        item.addProperty("receive_id", first);
        item.addProperty("receive_name", names(store, call, receivers));
        item.addProperty("receive_avatar", first == 0 ? "" : avatar(store, call, first));
        return item;
    }

    /** The reminder shown on a to-do: "" without a date, else when it is due. */
    private static String mark(String dealDate) {
        LocalDateTime deal = parseDeal(dealDate);
        if (deal == null) {
            return "";
        }
        LocalDate today = LocalDate.now();
        LocalDate day = deal.toLocalDate();
        if (day.isBefore(today)) {
            return "已延期 " + deal.format(MONTH_DAY);
        } else if (day.isEqual(today)) {
            return "今天 " + deal.format(HOUR_MINUTE);
        } else if (day.isEqual(today.plusDays(1))) {
            return "明天 " + deal.format(HOUR_MINUTE);
        }
        return deal.format(MONTH_DAY);
    }

    /** "yyyy-MM-dd HH:mm[:ss]", "yyyy-MM-dd 上午|下午" or "yyyy-MM-dd"; null when empty or unreadable. */
    static LocalDateTime parseDeal(String text) {
        if (text == null || text.trim().length() < 10) {
            return null;
        }
        text = text.trim();
        try {
            LocalDate day = LocalDate.parse(text.substring(0, 10));
            String rest = text.substring(10).trim();
            if (rest.isEmpty()) {
                return LocalDateTime.of(day, REMIND_AT);
            } else if (rest.equals("上午")) {
                return LocalDateTime.of(day, REMIND_AT);
            } else if (rest.equals("下午")) {
                return LocalDateTime.of(day, LocalTime.of(14, 0));
            }
            return LocalDateTime.of(day, LocalTime.parse(rest.length() > 5 ? rest.substring(0, 5) : rest));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean voteEnded(JsonObject mail) {
        long end = longValue(mail, "vote_end_at", 0);
        return end > 0 && System.currentTimeMillis() > end;
    }

    private static String format(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(MINUTE);
    }

    private static boolean isPhoto(String name) {
        String lower = name.toLowerCase();
        for (String suffix : PHOTO_SUFFIXES) {
            if (lower.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }

    // ---- people ----

    private static String name(Store store, Call call, int id) {
        JsonObject employee = employee(store, call.tenantId(), id);
        return employee == null ? "" : str(employee, "name");
    }

    private static String avatar(Store store, Call call, int id) {
        JsonObject employee = employee(store, call.tenantId(), id);
        return employee == null ? "" : str(employee, "avatar");
    }

    /** The names joined with commas: "李娜,王强". */
    private static String names(Store store, Call call, JsonArray ids) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : ids) {
            String name = name(store, call, id.getAsInt());
            if (!name.isEmpty()) {
                names.append(names.length() > 0 ? "," : "").append(name);
            }
        }
        return names.toString();
    }

    /** A MailDetail.MailEmployee: eid, name, avatar. */
    private static JsonObject person(Store store, Call call, int id) {
        JsonObject employee = employee(store, call.tenantId(), id);
        if (employee == null) {
            return null;
        }
        JsonObject person = new JsonObject();
        person.addProperty("id", id);
        person.addProperty("eid", id);
        person.addProperty("name", str(employee, "name"));
        person.addProperty("avatar", str(employee, "avatar"));
        return person;
    }

    private static JsonArray people(Store store, Call call, JsonArray ids) {
        JsonArray people = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject person = person(store, call, id.getAsInt());
            if (person != null) {
                people.add(person);
            }
        }
        return people;
    }

    private static List<Integer> concat(List<Integer> a, List<Integer> b) {
        List<Integer> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static JsonArray concatArrays(JsonArray a, JsonArray b) {
        JsonArray all = new JsonArray();
        all.addAll(a);
        all.addAll(b);
        return all;
    }

    // ---- writing ----

    private static JsonObject addBox(Store store, JsonObject mail, int employeeId, String box, boolean copy) {
        JsonObject row = new JsonObject();
        row.addProperty("tenant_id", integer(mail, "tenant_id", 0));
        row.addProperty("mail_id", integer(mail, "id", 0));
        row.addProperty("employee_id", employeeId);
        row.addProperty("box", box);
        row.addProperty("copy", copy);
        row.addProperty("is_read", box.equals("receive") ? 0 : 1);
        row.addProperty("is_pending", "0");
        row.addProperty("is_complete", "0");
        row.addProperty("is_delete", "0");
        row.addProperty("deal_date", "");
        row.addProperty("vote_result", 0);
        row.addProperty("notified", !box.equals("receive"));
        return store.insert("mail_boxes", row);
    }

    /** The sender's copy in the sent box and one in the received box of each receiver and copy. */
    private static void deliver(Store store, JsonObject mail, boolean seen) {
        addBox(store, mail, integer(mail, "creator_id", 0), "send", false);
        Set<Integer> done = new LinkedHashSet<>();
        for (JsonElement id : mail.getAsJsonArray("receive_eids")) {
            if (done.add(id.getAsInt())) {
                addBox(store, mail, id.getAsInt(), "receive", false).addProperty("notified", seen);
            }
        }
        for (JsonElement id : mail.getAsJsonArray("copy_eids")) {
            if (done.add(id.getAsInt())) {
                addBox(store, mail, id.getAsInt(), "receive", true).addProperty("notified", seen);
            }
        }
    }

    /** Fills the seed's relative times and makes the box rows of seed mails that have none. */
    private static void prepareSeed(Store store) {
        LocalDate today = LocalDate.now();
        for (JsonElement element : store.table("mails")) {
            JsonObject mail = element.getAsJsonObject();
            for (String key : new String[]{"slave_ids", "receive_eids", "copy_eids"}) {
                if (!mail.has(key) || !mail.get(key).isJsonArray()) {
                    mail.add(key, new JsonArray());
                }
            }
            if (!mail.has("created_at") && mail.has("days_ago")) {
                LocalTime time = mail.has("time") ? LocalTime.parse(str(mail, "time")) : REMIND_AT;
                LocalDateTime at = LocalDateTime.of(today.minusDays(integer(mail, "days_ago", 0)), time);
                mail.addProperty("created_at", at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            if (!mail.has("vote_end_at") && mail.has("vote_days_from_today")) {
                LocalDateTime end = LocalDateTime.of(today.plusDays(integer(mail, "vote_days_from_today", 0)), LocalTime.of(23, 59));
                mail.addProperty("vote_end_at", end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            int mailId = integer(mail, "id", 0);
            if (store.first("mail_boxes", b -> integer(b, "mail_id", 0) == mailId) != null) {
                continue;
            }
            if (ContactApi.bool(mail, "draft")) {
                addBox(store, mail, integer(mail, "creator_id", 0), "draft", false);
                continue;
            }
            deliver(store, mail, true);
            for (JsonObject row : store.where("mail_boxes", b -> integer(b, "mail_id", 0) == mailId)) {
                String employee = String.valueOf(integer(row, "employee_id", 0));
                if (str(row, "box").equals("receive")) {
                    if (mail.has("read_by") && ContactApi.contains(mail.getAsJsonArray("read_by"), integer(row, "employee_id", 0))) {
                        row.addProperty("is_read", 1);
                    }
                    if (mail.has("votes") && mail.getAsJsonObject("votes").has(employee)) {
                        row.addProperty("vote_result", mail.getAsJsonObject("votes").get(employee).getAsInt());
                    }
                }
                if (mail.has("pending")) {
                    for (JsonElement p : mail.getAsJsonArray("pending")) {
                        JsonObject pending = p.getAsJsonObject();
                        if (integer(pending, "employee_id", 0) == integer(row, "employee_id", 0)
                                && str(pending, "box").equals(str(row, "box"))) {
                            row.addProperty("is_pending", "1");
                            row.addProperty("deal_date", pending.has("days_from_today")
                                    ? LocalDateTime.of(today.plusDays(integer(pending, "days_from_today", 0)), REMIND_AT).format(MINUTE)
                                    : "");
                        }
                    }
                }
            }
        }
    }
}
