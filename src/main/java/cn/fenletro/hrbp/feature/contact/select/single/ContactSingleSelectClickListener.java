/*
 * Holds the three things a single-contact picker can do with a chosen contact. It can return the
 * contact to the caller as an activity result. It can forward a text message after a confirm
 * popup. It can share an image file through a share dialog. The forward and share paths post
 * status 3 with the "contact_close" tag when confirmed, and ContactSingleSelectFragment answers
 * that by going back.
 */
package cn.fenletro.hrbp.feature.contact.select.single;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.dialog.ShareDialog;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import org.simple.eventbus.EventBus;

public class ContactSingleSelectClickListener {

    /**
     * Fills the result with the id, avatar, name and organization name under the keys
     * ContactSingleSelectFragment defines. It sets result code 1011, which that fragment's
     * onActivityResult passes up through nested pages, and then finishes the activity.
     */
    public void returnContactResult(Activity activity, ContactList.Contact contact) {
        Intent intent = new Intent();
        intent.putExtra(ContactSingleSelectFragment.ID_KEY, contact.getId());
        intent.putExtra(ContactSingleSelectFragment.ICON_KEY, contact.getAvatar_img());
        intent.putExtra(ContactSingleSelectFragment.NAME_KEY, contact.getName());
        intent.putExtra(ContactSingleSelectFragment.TITLE_KEY, contact.getOrganize_name());
        activity.setResult(1011, intent);
        activity.finish();
    }

    //转发消息
    public void confirmForward(final Activity activity, final ContactList.Contact contact, final String message) {
        // A null message shows no popup, so nothing happens. The cancel button has no listener and
        // only closes the popup.
        if (message != null) {
            SimplePopup.showConfirm(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = contact.getId();
                    DemoHelper.forwardMessage(activity,
                            userId, message);
                    // Posted after the forward call, so every subscriber listening for
                    // "contact_close" with status 3 goes back.
                    EventBus.getDefault().post(new AndroidBUSBean(3), "contact_close");
                }
            }, "取消", null);
        }
    }

    //软件内分享给同事
    public void shareContact(Activity activity, LsBaseListAdapter adapter, final ContactList.Contact contact, final String path) {
        // The contact's name is shown as the dialog text next to the image decoded from path.
        String message = contact.getName();
        // An empty or null path does nothing, so no dialog is shown and the contact stays marked
        // selected.
        if (!TextUtils.isEmpty(path)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.setContent(message, BitmapFactory.decodeFile(path), new ShareDialog.OnShareClickListener() {
                @Override
                public void onConfirm() {
                    // The image is sent by file path to the contact's id as a string, with false
                    // as the first argument, and then the close event is posted.
                    DemoHelper.sendImageMessage(false, String.valueOf(contact.getId()), path);
                    EventBus.getDefault().post(new AndroidBUSBean(3), "contact_close");
                }

                @Override
                public void onCancel() {
                    // Cancelling clears the selected flag that was set when the row was tapped,
                    // and redraws the list that was passed in.
                    contact.setSelected(false);
                    adapter.notifyDataSetChanged();
                }
            }).show();

        }
    }
}
