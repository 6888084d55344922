/*
 * Covers the contacts screens as seen by the user the contacts helper logs in: searching people,
 * groups and helper entries; browsing the organisation by department and side-bar letter; a
 * colleague's card with its call, copy, save, mail and chat actions; and the permission prompts.
 * Each test starts from a fresh server whose store may be extended first, as in
 * browseTheOrganisation. Checks look for visible text on the screen, for intents the activities
 * started, and for operations the content resolver recorded.
 */
package cn.fenletro.hrbp.feature.contact;

import static cn.fenletro.hrbp.AppRun.page;
import static cn.fenletro.hrbp.feature.contact.ContactRun.open;
import static cn.fenletro.hrbp.AppRun.shows;
import static cn.fenletro.hrbp.AppRun.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.contact.home.MyDepartmentFragment;
import cn.fenletro.hrbp.feature.contact.home.MyGroupFragment;
import cn.fenletro.hrbp.feature.home.ContactHomeSearchFragment;
import cn.fenletro.hrbp.feature.mail.MailAddFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.im.ChatActivity;
import cn.fenletro.hrbp.widget.SideBar;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts and search, each from the start against the stand-in server: 张伟 of
 * 芬乐科技 (人力资源部) sees 李娜 and 王强 of 研发部, and the groups 芬乐科技全员群 and 研发部项目组.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobsTest {

    /**
     * Per-test app and server; setUp creates them and tearDown stops them.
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

    /** People, groups and helper entries found by the typed text; nothing found shows the empty state. */
    @Test
    public void searchPeopleGroupsAndHelpers() throws Exception {
        MainActivity main = ContactRun.openContacts(run);
        AppRun.tap(main.findViewById(R.id.iv_search));
        Activity search = run.follow(main);
        assertTrue(page(search) instanceof ContactHomeSearchFragment);
        // Before anything is typed, the search page already lists the helper entries.
        assertTrue(shows(search, "工资条") && shows(search, "工作通知"));

        type(search, "研发");
        // "研发" matches the project group but not the all-staff group, since only the first
        // contains it.
        assertTrue(AppRun.waitFor(() -> shows(search, "研发部项目组"), 5000));
        assertFalse(shows(search, "芬乐科技全员群"));
        type(search, "李");
        // The group row must be gone as well, showing that the results were replaced and not
        // appended to.
        assertTrue(AppRun.waitFor(() -> shows(search, "李娜") && !shows(search, "研发部项目组"), 5000));
        assertFalse(shows(search, "王强"));
        AppRun.capture(search, new File("target/contacts/search.png"));
        Activity card = ContactRun.openRow(run, search, "李娜");
        assertTrue(page(card) instanceof EmployeeInfoFragment);
        assertTrue(AppRun.waitFor(() -> shows(card, "13800000002"), 5000));
        // Back returns to the search page, so the same activity is typed into again.
        run.back();
        type(search, "工资");
        assertTrue(AppRun.waitFor(() -> shows(search, "工资条") && !shows(search, "李娜"), 5000));
        assertFalse(shows(search, "未搜到相关数据"));
        Activity slips = open(run, search, "工资条");
        assertTrue(page(slips) instanceof SalaryListFragment);
        run.back();
        type(search, "赵六");
        assertTrue(AppRun.waitFor(() -> shows(search, "未搜到相关数据"), 5000));
        AppRun.capture(search, new File("target/contacts/search_empty.png"));
        // A name typed and cleared at once is not searched after all.
        type(search, "李");
        type(search, "");
        assertFalse(AppRun.waitFor(() -> shows(search, "李娜"), 2000));
    }

    /** The organisation by department and A–Z, a department's members, my department, my groups, my helpers. */
    @Test
    public void browseTheOrganisation() throws Exception {
        // Ten more colleagues under C fill more than a screen below that letter's head.
        for (int i = 1; i <= 10; i++) {
            // Ten employees, user ids 901 to 910, in tenant 1001 and organisation 3, named 陈 plus
            // one to ten, with phone numbers 13900000000 to 13900000009.
            JsonObject employee = new JsonObject();
            employee.addProperty("user_id", 900 + i);
            employee.addProperty("tenant_id", 1001);
            employee.addProperty("organize", 3);
            employee.addProperty("name", "陈" + "一二三四五六七八九十".charAt(i - 1));
            employee.addProperty("phone", "1390000000" + (i - 1));
            run.server.store().insert("employees", employee);
        }
        MainActivity main = ContactRun.openContacts(run);
        ContactRun.showContacts(main);
        // Three seeded people plus the ten added make 13; the department count of 12 is two seeded
        // members plus the ten.
        assertTrue(AppRun.waitFor(() -> shows(main, "全员(13)人"), 5000));
        assertTrue(shows(main, "人力资源部") && shows(main, "研发部") && shows(main, "(12人)"));
        AppRun.capture(main, new File("target/contacts/contacts.png"));

        // The side bar's letter brings that letter's head to the top of the list.
        SideBar bar = main.findViewById(R.id.sidebar);
        // Entry 1 of 5 is the letter C; the first visible row must then be a contact under C.
        touchLetter(bar, 1, 5);
        AppRun.pause();
        ListView list = main.findViewById(R.id.lv_contact);
        // The item is null while the departments head is still at the top, and the assertion then
        // reports that instead of a letter.
        ContactList.Contact top = (ContactList.Contact) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("C", top == null ? "the departments" : top.getLetter());
        AppRun.capture(main, new File("target/contacts/contacts_c.png"));
        // Its first entry brings the departments back.
        touchLetter(bar, 0, 5);
        AppRun.pause();

        Activity department = open(run, main, "研发部");
        // The department page lists its 12 members and is titled with the department's name.
        assertTrue(AppRun.waitFor(() -> shows(department, "全员(12)人") && shows(department, "陈一"), 5000));
        assertEquals("研发部", ((android.widget.TextView) department.findViewById(R.id.titlebar_tv_title)).getText().toString());
        // The department's own search finds only its members.
        AppRun.tap(department.findViewById(R.id.titlebar_iv_right));
        Activity inDepartment = run.follow(department);
        type(inDepartment, "张");
        // The logged-in user is not in this department, so a search for that surname finds nothing
        // here.
        assertTrue(AppRun.waitFor(() -> shows(inDepartment, "未搜到相关数据"), 5000));
        type(inDepartment, "李");
        assertTrue(AppRun.waitFor(() -> shows(inDepartment, "李娜"), 5000));
        Activity card = open(run, inDepartment, "李娜");
        assertTrue(page(card) instanceof EmployeeInfoFragment);
        // Three backs close the card, the department search and the department page, returning to
        // the contacts list.
        run.back();
        run.back();
        run.back();

        Activity mine = open(run, main, "我的部门");
        assertTrue(page(mine) instanceof MyDepartmentFragment);
        // The user's own department has one member, the user.
        assertTrue(AppRun.waitFor(() -> shows(mine, "人力资源部全员1人") && shows(mine, "张伟"), 5000));
        run.back();

        Activity groups = open(run, main, "我的群组");
        assertTrue(page(groups) instanceof MyGroupFragment);
        assertTrue(AppRun.waitFor(() -> shows(groups, "芬乐科技全员群") && shows(groups, "研发部项目组"), 5000));
        // A group from another tenant must not be listed.
        assertFalse(shows(groups, "远航贸易销售群"));
        AppRun.capture(groups, new File("target/contacts/groups.png"));
        AppRun.tapRow(groups, "研发部项目组");
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping the group row starts the chat activity directly with the group's target id
        // 10002, so only the intent is checked.
        assertEquals("10002", chat.getStringExtra(ChatActivity.EXTRA_TARGET_ID));
        run.back();

        // 我的帮手: six rows, each named by the list it opens.
        Activity helper = open(run, main, "我的帮手");
        // Five rows are checked by text; the sixth, the salary slips, is checked by opening it.
        for (String row : new String[] {"我的通知", "我的小秘书", "我的工单", "我的档案", "我的员工关系"}) {
            assertTrue(row, shows(helper, row));
        }
        assertTrue(page(open(run, helper, "我的薪资单")) instanceof SalaryListFragment);
    }

    /** A colleague's card: call, copy, save to the phone book, e-mail, chat, internal mail. */
    @Test
    public void colleagueCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so that calling and saving to the phone book go straight to their actions
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        MainActivity main = ContactRun.openContacts(run);
        ContactRun.showContacts(main);
        assertTrue(AppRun.waitFor(() -> shows(main, "李娜"), 5000));
        Activity card = ContactRun.openRow(run, main, "李娜");
        assertTrue(page(card) instanceof EmployeeInfoFragment);
        assertTrue(AppRun.waitFor(() -> shows(card, "13800000002"), 5000));
        assertTrue(shows(card, "研发部/工程师") && shows(card, "lina@fenletro.example"));
        AppRun.capture(card, new File("target/contacts/card.png"));

        tapText(card, "13800000002");
        // Tapping the number offers a menu; choosing to call then asks for a confirmation whose
        // button is "呼叫".
        assertTrue(AppRun.clickText("拨打电话"));
        AppRun.idle();
        assertTrue(AppRun.clickText("呼叫"));
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        // The phone icon skips the menu and goes straight to the confirmation.
        AppRun.tap(card.findViewById(R.id.iv_phone));
        assertTrue(AppRun.clickText("呼叫"));
        assertEquals("tel:13800000002", shadowOf(card).getNextStartedActivity().getDataString());

        tapText(card, "13800000002");
        assertTrue(AppRun.clickText("复制"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        tapText(card, "13800000002");
        assertTrue(AppRun.clickText("保存到手机通讯录"));
        AppRun.idle();
        // Saving to the phone book writes through ContentProviderOperations to the contacts
        // authority; four are expected, and their text holds the name, number and e-mail.
        List<ContentProviderOperation> saved = shadowOf(app.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        String written = saved.toString();
        assertEquals(written, 4, saved.size());
        assertTrue(written, written.contains("李娜") && written.contains("13800000002")
                && written.contains("lina@fenletro.example"));

        tapText(card, "lina@fenletro.example");
        assertTrue(AppRun.clickText("发邮件"));
        // E-mail is sent through a chooser, so the mailto intent is the one wrapped inside it.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:lina@fenletro.example", mail.getDataString());

        tapText(card, "发消息");
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        Activity write = open(run, card, "写邮件");
        assertTrue(page(write) instanceof MailAddFragment);
    }

    /** Each refused permission is named in its own prompt to open the settings. */
    @Test
    public void eachRefusedPermissionIsNamedInItsOwnPrompt() throws Exception {
        // No permissions are granted here, so each action stops at a prompt to open the settings.
        MainActivity main = ContactRun.openContacts(run);
        ContactRun.showContacts(main);
        assertTrue(AppRun.waitFor(() -> shows(main, "李娜"), 5000));
        Activity card = ContactRun.openRow(run, main, "李娜");
        assertTrue(AppRun.waitFor(() -> shows(card, "13800000002"), 5000));

        AppRun.tap(card.findViewById(R.id.iv_phone));
        AppRun.idle();
        assertTrue(promptText().contains("电话"));
        assertTrue(AppRun.clickText("取消"));
        tapText(card, "13800000002");
        assertTrue(AppRun.clickText("保存到手机通讯录"));
        AppRun.idle();
        String contacts = promptText();
        // The phone-book prompt names contacts and must not also name the phone permission refused
        // before.
        assertTrue(contacts, contacts.contains("通讯录") && !contacts.contains("电话"));
    }

    /**
     * Takes the latest dialog, which must be showing, and returns its message text.
     */
    private static String promptText() {
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString();
    }

    /** One's own card offers neither chat nor internal mail. */
    @Test
    public void ownCardHasNoMessageOrMail() throws Exception {
        MainActivity main = ContactRun.openContacts(run);
        ContactRun.showContacts(main);
        assertTrue(AppRun.waitFor(() -> shows(main, "全员(3)人"), 5000));
        // With only the three seeded people the bar has four entries; index 3 is the last one, and
        // touching it scrolls the list so the user's own row can be tapped.
        touchLetter(main.findViewById(R.id.sidebar), 3, 4);
        Activity card = ContactRun.openRow(run, main, "张伟");
        assertTrue(AppRun.waitFor(() -> shows(card, "13800000001"), 5000));
        assertFalse(shows(card, "发消息"));
        assertFalse(shows(card, "写邮件"));
    }

    private static void type(Activity search, String text) {
        EditText edit = search.findViewById(R.id.edt_search);
        // Setting the text fires the field's listeners, which run the search; no key events are
        // sent.
        edit.setText(text);
    }

    /** Touches the side bar's letter at index of count entries, where it draws it. */
    private static void touchLetter(SideBar bar, int index, int count) {
        // Finds a letter's position from the bar's height alone, assuming the letters fill a
        // centred band of count slots, each one twenty-fourth of four-fifths of the height.
        int height = bar.getHeight();
        // The product is cast to int before it becomes a float; a height of 1000 with 5 entries
        // gives 166.
        float single = (int) (height * 4 / 5.0f / 24.0f * count);
        // With height 1000 and 5 entries, index 1 lands at (1000 - 166) / 2 + 166 / 5 * 1.5 = 417
        // + 49.8 = 466.8, the middle of the second slot.
        float y = (height - single) / 2 + single / count * (index + 0.5f);
        long now = android.os.SystemClock.uptimeMillis();
        // A down then an up at x = 5, inside the bar, makes a single touch on that letter.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, y, 0));
    }
}
