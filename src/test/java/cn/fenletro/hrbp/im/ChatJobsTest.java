/*
 * Exercises the chat screens on top of the Hyphenate EMClient, feeding incoming messages straight
 * into its chat manager so the app reacts as if another user had sent them. Tests log in through
 * openMessageTab, open conversations and pickers by tapping, then check the visible rows, the
 * client's conversations (unread count, last message, message count) and the server store's group
 * rows. The private helpers share the list ids lv_conversation, lv_message and lv_contact and the
 * fragment tag dialog. forward must come before confirmForward, since the confirm dialog appears
 * only after a target is picked.
 */
package cn.fenletro.hrbp.im;

import static cn.fenletro.hrbp.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.contact.ContactRun;
import cn.fenletro.hrbp.feature.message.MessageRun;
import cn.fenletro.hrbp.im.chat.GroupDetailFragment;
import cn.fenletro.hrbp.im.chat.PrivateChatDetailFragment;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat, each from the start against the stand-in server, with the IM stand-in
 * playing the other side: 张伟 (employee 101, IM user hrbp_101) chats with 李娜 (hrbp_102) and
 * the group 研发部项目组 (10002).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    /**
     * Fresh for each test; setUp and tearDown bracket every test with it.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * A message from 李娜 shows in the message tab with its unread count (also on the tab);
     * her row opens the chat, which shows it as received and read; typed text is sent and shows;
     * the chat settings page clears the conversation.
     */
    @Test
    public void chatWithAColleague() throws Exception {
        MainActivity main = openMessageTab();
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        // The tab's badge adds the chat's unread messages to the app's unread notifications.
        int badge = MessageRun.tabBadge(main).isEmpty() ? 0 : Integer.parseInt(MessageRun.tabBadge(main));
        receive("hrbp_102", "周五的周报记得交");
        assertTrue(AppRun.waitFor(() -> shows(main, "李娜") && shows(main, "周五的周报记得交"), 5000));
        AppRun.capture(main, new File("target/chat/conversations.png"));
        // The row for hrbp_102 shows one unread message; unread returns the empty string when the
        // count view is hidden.
        assertEquals("1", unread(main, "李娜"));
        assertEquals(String.valueOf(badge + 1), MessageRun.tabBadge(main));

        Activity chat = MessageRun.openRow(run, main, R.id.lv_conversation, "李娜");
        assertTrue(chat instanceof ChatActivity);
        assertTrue(AppRun.waitFor(() -> shows(chat, "周五的周报记得交"), 3000));
        // Opening the chat marks its messages read, so the client's unread count for hrbp_102
        // drops to zero.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("hrbp_102").getUnreadMsgCount());
        ((EditText) chat.findViewById(R.id.et_message)).setText("收到，马上交");
        tap(chat.findViewById(R.id.btn_send));
        assertTrue(AppRun.waitFor(() -> shows(chat, "收到，马上交"), 3000));
        // The conversation's last message is the one just sent, in the SEND direction.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("hrbp_102").getLastMessage();
        assertEquals(EMMessage.Direct.SEND, sent.direct());
        assertEquals("收到，马上交", ((EMTextMessageBody) sent.getBody()).getMessage());
        AppRun.capture(chat, new File("target/chat/chat.png"));

        tap(chat.findViewById(R.id.titlebar_iv_right));
        Activity settings = run.follow(chat);
        assertTrue(page(settings) instanceof PrivateChatDetailFragment);
        assertTrue(AppRun.waitFor(() -> shows(settings, "李娜"), 3000));
        // Clearing asks for confirmation, after which the client's conversation with hrbp_102
        // holds no messages.
        tapText(settings, "清空");
        assertTrue(AppRun.clickText("确定"));
        assertEquals("聊天记录已被清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("hrbp_102").getAllMsgCount());
    }

    /**
     * The message tab's "+" → 创建群组 → pick 李娜 and 王强 → 确定 → an empty name is refused
     * with the code's message → a name creates the group (with 张伟 in it) and its chat opens; the
     * group's settings page shows it.
     */
    @Test
    public void createAGroupChat() throws Exception {
        MainActivity main = openMessageTab();
        tap(main.findViewById(R.id.iv_add));
        assertTrue(clickText("创建群组"));
        Activity select = run.follow(main);
        // This wait is not asserted; the assertion below lists the visible texts if the contacts
        // never load.
        AppRun.waitFor(() -> shows(select, "李娜") && shows(select, "王强"), 5000);
        AppRun.capture(select, new File("target/chat/group_select.png"));
        assertTrue(select + " " + AppRun.visibleTexts(select), shows(select, "李娜") && shows(select, "王强"));
        tapText(select, "李娜");
        tapText(select, "王强");
        AppRun.capture(select, new File("target/chat/group_members.png"));
        // The confirm label counts the picked members, two here.
        tapText(select, "确定(2人)");
        AppRun.settle();
        // The name field sits in the dialog fragment tagged dialog; confirming with it empty is
        // refused with a toast.
        EditText name = dialog(select).findViewById(R.id.edt_reason);
        assertTrue(AppRun.clickText("确定"));
        assertEquals("群组名称不能为空！", ShadowToast.getTextOfLatestToast());
        name.setText("周报小组");
        assertTrue(AppRun.clickText("确定"));
        AppRun.pause();
        // The group is created on the server before its chat is started, so the test waits for the
        // started activity before reading the store.
        assertTrue(AppRun.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null, 5000));
        JsonObject group = run.server.store().first("im_groups", g -> g.get("group_name").getAsString().equals("周报小组"));
        // Members are stored as the picked ids 102 and 103 followed by the creator 101, three in
        // all, which is the member count the settings page shows.
        assertEquals("[102,103,101]", group.get("member_ids").toString());
        Activity chat = run.follow(select);
        assertTrue(chat instanceof ChatActivity);
        // The chat is opened with the server's group_id as its target id.
        assertEquals(group.get("group_id").getAsString(), chat.getIntent().getStringExtra(ChatActivity.EXTRA_TARGET_ID));
        assertTrue(AppRun.waitFor(() -> shows(chat, "周报小组"), 3000));
        assertTrue(select.isFinishing());
        AppRun.capture(chat, new File("target/chat/group_chat.png"));

        tap(chat.findViewById(R.id.titlebar_iv_right));
        Activity settings = run.follow(chat);
        assertTrue(page(settings) instanceof GroupDetailFragment);
        // This wait is not asserted; the assertion below lists the visible texts if the name or
        // count never shows.
        AppRun.waitFor(() -> shows(settings, "周报小组") && shows(settings, "3名成员"), 3000);
        AppRun.capture(settings, new File("target/chat/group_detail.png"));
        assertTrue(AppRun.visibleTexts(settings).toString(), shows(settings, "周报小组") && shows(settings, "3名成员"));
    }

    /**
     * 李娜 forwards 张伟's text from the chat to a person (王强, from the contact list), to a
     * colleague of her department (我的部门 → 王强), and his picture to a group (我的群组 →
     * 研发部项目组); each pick is confirmed and the picker closes.
     */
    @Test
    public void forwardToAPersonAGroupOrADepartment() throws Exception {
        // Logs in the second account so that hrbp_101 is the other side of the chat.
        MainActivity main = openMessageTab("13800000002");
        receive("hrbp_101", "下午三点开会");
        File picture = new File(main.getCacheDir(), "whiteboard.png");
        // A small real PNG gives the image body a local path that is compared after forwarding.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        EMMessage image = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
        image.setFrom("hrbp_101");
        image.addBody(new com.hyphenate.chat.EMImageMessageBody(picture));
        EMClient.getInstance().chatManager().receiveMessage(image);
        assertTrue(AppRun.waitFor(() -> MessageRun.row(main, R.id.lv_conversation, "张伟") != null, 5000));
        Activity chat = MessageRun.openRow(run, main, R.id.lv_conversation, "张伟");
        assertTrue(AppRun.waitFor(() -> shows(chat, "下午三点开会"), 3000));

        // Position 0 is the text received first; position 1 is the image that followed it.
        Activity select = forward(chat, 0);
        assertTrue(AppRun.waitFor(() -> shows(select, "王强"), 5000));
        AppRun.capture(select, new File("target/chat/forward_select.png"));
        pickRow(select, "王强");
        confirmForward();
        assertTrue(select.isFinishing());
        // Forwarding to a person from the list lands in the conversation with hrbp_103.
        assertEquals("下午三点开会", lastText("hrbp_103"));

        Activity select2 = forward(chat, 0);
        assertTrue(AppRun.waitFor(() -> shows(select2, "我的部门"), 5000));
        Activity department = ContactRun.open(run, select2, "我的部门");
        assertTrue(AppRun.waitFor(() -> shows(department, "王强"), 5000));
        tapText(department, "王强");
        confirmForward();
        assertTrue(department.isFinishing() && select2.isFinishing());
        // The second forward reaches the same person through the department list, so that
        // conversation now holds two messages.
        assertEquals(2, EMClient.getInstance().chatManager().getConversation("hrbp_103").getAllMsgCount());

        Activity select3 = forward(chat, 1);
        assertTrue(AppRun.waitFor(() -> shows(select3, "我的群组"), 5000));
        Activity groups = ContactRun.open(run, select3, "我的群组");
        assertTrue(AppRun.waitFor(() -> shows(groups, "研发部项目组"), 5000));
        tapText(groups, "研发部项目组");
        confirmForward();
        assertTrue(groups.isFinishing() && select3.isFinishing());
        // The group's conversation id is its group id, 10002.
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation("10002").getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, forwarded.getType());
        assertEquals(EMMessage.ChatType.GroupChat, forwarded.getChatType());
        // The forwarded image keeps the local path of the original file.
        assertEquals(picture.getPath(), ((com.hyphenate.chat.EMImageMessageBody) forwarded.getBody()).getLocalUrl());
    }

    // ---- helpers: the screens driven as a user does ----

    /** Logs 张伟 in with the first-use guides seen and opens the message tab. */
    private MainActivity openMessageTab() {
        return openMessageTab("13800000001");
    }

    private MainActivity openMessageTab(String phone) {
        run.guidesSeen(phone);
        MainActivity main = run.loginAs(phone, "123456");
        // Tab index 1 is the message tab.
        MessageRun.openTab(main, 1);
        return main;
    }

    /** The IM stand-in delivers a text from another user to 张伟. */
    private static void receive(String from, String text) {
        // A receive-type message with its sender set is fed to the chat manager, so the app's
        // conversation list picks it up as incoming.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    /** Long-presses the chat's message at this position, taps 转发, and returns the contact picker. */
    private Activity forward(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.lv_message);
        // The long-click listener is called directly, with the position also used as the id;
        // idling afterwards lets the menu appear before its forward item is clicked.
        AppRun.pause();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AppRun.idle();
        assertTrue(AppRun.clickText("转发"));
        return run.follow(chat);
    }

    /** Picks the list row that shows the text (the list's item click, as its tap makes). */
    private static void pickRow(Activity page, String text) {
        // Only the visible children are scanned, so a row scrolled out of view ends in the
        // AssertionError below.
        ListView list = page.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                tap(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** After the picker's half-second pause, confirms "是否转发该消息?". */
    private static void confirmForward() {
        // The pause lets the picker's delay pass; if the dialog is missing, the failure message
        // lists the window texts.
        AppRun.pause();
        assertTrue(AppRun.windowTexts("是否转发该消息?").toString(), AppRun.clickText("确定"));
        AppRun.settle();
    }

    private static String lastText(String conversationId) {
        // Precondition: the conversation's last message has a text body, or the cast fails.
        EMMessage last = EMClient.getInstance().chatManager().getConversation(conversationId).getLastMessage();
        return ((EMTextMessageBody) last.getBody()).getMessage();
    }

    /** The unread count that a conversation row shows ("" when none). */
    private static String unread(Activity main, String name) {
        TextView count = MessageRun.row(main, R.id.lv_conversation, name).findViewById(R.id.tv_unread);
        // A hidden count view means no unread messages and gives the empty string.
        return count.isShown() ? count.getText().toString() : "";
    }

    /** The window of the dialog fragment that the page shows. */
    static android.app.Dialog dialog(Activity page) {
        // Requires a support FragmentActivity with a fragment tagged dialog; without that
        // fragment, getDialog is called on null.
        android.support.v4.app.DialogFragment shown = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager()
                        .findFragmentByTag("dialog");
        return shown.getDialog();
    }

}
