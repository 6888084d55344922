/*
 * Shows the contact directory as a single-choice picker. One type constant fixes what a pick does:
 * return a card, forward a message, or share an image. Launch helpers set the type, message and
 * path; readArguments reads them back. Every nested page, whether search, department, group or
 * sub-organization, receives all three. A tapped row is marked selected and handed to
 * ContactSingleSelectClickListener after a delay. A card result with code 1011 travels back
 * through onActivityResult, and forward or share end with a "contact_close" event that makes the
 * page go back.
 */
package cn.fenletro.hrbp.feature.contact.select.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.feature.contact.ContactListFragment;
import cn.fenletro.hrbp.feature.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.StructureAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.jakewharton.rxbinding2.widget.RxAdapterView;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ContactSingleSelectFragment extends ContactListFragment implements
        StructureAdapter.OnStructureClickListener {

    /**
     * Stays 0 when the launch gave no type, which leaves the department and group entries hidden
     * and makes a pick do nothing.
     */
    private int selectType;
    private String message;
    private String path;

    /**
     * TYPE_CARD returns the pick as a result, TYPE_CONTACT forwards a message and TYPE_COLLEAGUE
     * shares an image.
     */
    public static final int TYPE_CARD = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_COLLEAGUE = 3;

    //参数KEY
    public static final String ID_KEY = "id";
    public static final String ICON_KEY = "icon";
    public static final String NAME_KEY = "name";
    public static final String TITLE_KEY = "title";
    /**
     * These three keys are read back in readArguments. ID, ICON, NAME and TITLE also name the
     * extras of the card result built by the click listener.
     */
    public static final String TYPE_KEY = "type";
    public static final String MESSAGE_KEY = "message";
    public static final String PATH_KEY = "path";

    protected ContactSingleSelectClickListener clickListener;
    protected ContactSelectAdapter contactAdapter;

    /**
     * Builds the intent directly instead of going through LsSimpleBackActivity's helpers, and
     * starts it for result with code 111 so a 1011 card result comes back to the caller.
     */
    public static void launchCardSelect(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
        intent.putExtra(TYPE_KEY, TYPE_CARD);
        intent.putExtra(TITLE_KEY, "名片选择");
        intent.putExtra("show_top", false);
        intent.putExtra("choose_self", true);

        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.CONTACT_SINGLE_SELECT.getCode());
        fragment.startActivityForResult(intent, 111);
    }

    /**
     * 通讯录选择的转发
     *
     * @param context context
     */
    public static void launchContactSelect(Context context, String message) {
        // Started from a plain Context with startActivity, so no result goes back to the caller;
        // the forward ends with the close event instead.
        Intent intent = new Intent(context, LsSimpleBackActivity.class);
        intent.putExtra(TYPE_KEY, TYPE_CONTACT);
        intent.putExtra(TITLE_KEY, "选择联系人");
        intent.putExtra("choose_self", true);
        intent.putExtra(MESSAGE_KEY, message);
        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.CONTACT_SINGLE_SELECT.getCode());
        context.startActivity(intent);
    }

    /**
     * 软件内的分享
     *
     * @param context context
     */
    public static void launchColleagueSelect(Activity context, String path) {
        // Also started without a result; the path is the image file that the share dialog shows
        // and sends.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(TYPE_KEY, TYPE_COLLEAGUE);
        arguments.put(TITLE_KEY, "选择同事");
        arguments.put("choose_self", true);
        arguments.put(PATH_KEY, path);
        LsSimpleBackActivity.start(context, arguments, SimpleBackPage.CONTACT_SINGLE_SELECT);
    }

    /**
     * General form used to open a sub-organization. It always asks for result code 111, so a card
     * result from deeper pages comes back up through onActivityResult.
     */
    public static void launchSelect(Fragment fragment, int type, String title, int organizeId,
                                    boolean showTop, boolean chooseSelf, String message, String path) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(TYPE_KEY, type);
        arguments.put(TITLE_KEY, title);
        arguments.put("organize_id", organizeId);
        arguments.put("show_top", showTop);
        arguments.put("choose_self", chooseSelf);
        arguments.put(MESSAGE_KEY, message);
        arguments.put(PATH_KEY, path);
        LsSimpleBackActivity.startForResult(fragment, arguments, SimpleBackPage.CONTACT_SINGLE_SELECT, 111);
    }

    @Override
    protected void readArguments() {
        // The type defaults to 0 when missing; message and path may be null.
        selectType = getActivityIntent().getIntExtra(TYPE_KEY, 0);
        message = getActivityIntent().getStringExtra(MESSAGE_KEY);
        path = getActivityIntent().getStringExtra(PATH_KEY);
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        structureTitleView.setVisibility(View.VISIBLE);

        // The search icon is set up only at the top level, where organizeId is 0; nested
        // organization pages do not get it.
        if (organizeId == 0) {
            getTitleBuilder().setRightIcon(R.mipmap.icon_home_search).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactSingleSearchFragment.launchSearch(
                            ContactSingleSelectFragment.this, selectType, chooseSelf, message, path);
                }
            });

            Resources resources = AppContext.getInstance().getResources();
            int iconWidth = resources.getDimensionPixelOffset(R.dimen.space_36px);

            int paddingVertical = resources.getDimensionPixelSize(R.dimen.space_26px);
            int paddingHorizontal = resources.getDimensionPixelSize(R.dimen.space_24px);

            ImageView imageView = (ImageView) getTitleBuilder().getRightIcon();
            // The icon view is widened to the icon width plus the horizontal padding on both
            // sides, which enlarges the tap area while the icon keeps its size.
            imageView.getLayoutParams().width = paddingHorizontal * 2 + iconWidth;
            imageView.setPadding(paddingHorizontal, paddingVertical,
                    paddingHorizontal, paddingVertical);
        }

        // Both entries start hidden, and only the forward and share types show them. Card
        // selection offers neither one.
        myDepartmentLayout.setVisibility(View.GONE);
        myGroupLayout.setVisibility(View.GONE);

        switch (selectType) {
            case ContactSingleSelectFragment.TYPE_CONTACT:
            case ContactSingleSelectFragment.TYPE_COLLEAGUE:
                myDepartmentLayout.setVisibility(View.VISIBLE);
                myDepartmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DepartmentSingleSelectFragment.start(activity, title, selectType,
                                chooseSelf, message, path);
                    }
                });

                myGroupLayout.setVisibility(View.VISIBLE);
                myGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupSingleSelectFragment.start(activity, title, selectType,
                                chooseSelf, message, path);
                    }
                });
                break;
        }
        // throttleFirst passes only the first click in each one-second window and drops the rest,
        // so a quick double tap cannot select a contact twice.
        addDisposable(RxAdapterView.itemClicks(contactListView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        onItemSelected(integer);
                    }

                    public void onItemSelected(Integer position) throws Exception {
                        // 在这里处理 item 的点击事件
                        //效果:防抖动
                        if (entity != null) {
                            // The position is shifted down by one before indexing the list, so
                            // position 1 selects the first contact.
                            ContactList.Contact contact = (ContactList.Contact) ((ContactList) entity)
                                    .getList().get(position - 1);
                            contact.setSelected(true);
                            contactAdapter.notifyDataSetChanged();
                            dispatchContactResult(contact);
                        }
                    }
                }));
    }

    @Override
    public void onStructureClick(Structure structure) {
        // Opens the chosen organization as a new page of the same type, passing the message and
        // path along, so a pick there does the same thing.
        launchSelect(this, selectType, title, structure.getId(), showTop, chooseSelf, message, path);
    }

    @Override
    protected void bindData() {
        // The adapter wraps the loaded entity's own list, so setting a Contact's selected flag
        // changes what this adapter shows.
        contactAdapter = new ContactSelectAdapter(contactListView, ((ContactList) entity).getList(),
                R.layout.item_contact_expect);
        contactAdapter.setChooseSelf(chooseSelf);
        contactListView.setAdapter(contactAdapter);
        // The total comes from the entity's reported size, not from the length of the list.
        totalNumView.setText("全员(" + ((ContactList) entity).getSize() + ")人");
    }

    public void dispatchContactResult(final ContactList.Contact contact) {
        if (clickListener == null) {
            clickListener = new ContactSingleSelectClickListener();
        }
        // The listener is created once and reused. The action runs 500 ms later, and the share
        // path gets contactAdapter so that a cancel can untick the row.
        contactListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (selectType) {
                    case TYPE_CARD:
                        clickListener.returnContactResult(activity, contact);
                        break;
                    case TYPE_CONTACT:
                        clickListener.confirmForward(activity, contact, message);
                        break;
                    case TYPE_COLLEAGUE:
                        clickListener.shareContact(activity, contactAdapter, contact, path);
                        break;
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 1011 card result from a nested page is set again as this activity's result and the
        // activity finishes, so the chain of pages closes back to the first caller. super still
        // runs afterwards.
        if (resultCode == 1011) {
            activity.setResult(1011, data);
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleBackPressed() {
        if (selectType == ContactSingleSelectFragment.TYPE_CARD) {
            return super.handleBackPressed();
        } else {
            return super.handleBackPressed();
        }
    }

    /**
     * Runs on the main thread for events tagged "contact_close". Only status 3, which the forward
     * and share confirmations post, makes this page go back.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "contact_close")
    protected void acceptEventBus(AndroidBUSBean data) {
        if (data.getStatus() == 3) {
            goBack();
        }
    }
}
