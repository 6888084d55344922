/*
 * Extension-panel plugin that lets a user pick an approval form and send it into the current
 * conversation as a VacateMessage. onClick stores the activity, conversation type and target id in
 * fields, then shows a dialog whose choices open list pages through RongExtension with request
 * code 114. Those results come back to onActivityResult here, which takes the first selected item,
 * trims its time, asks for confirmation, then builds and sends the message. Sending uses the
 * fields saved earlier, so onClick must run before a result arrives.
 */
package cn.fenletro.hrbp.im.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.feature.message.VacateSendDialog;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

public class VacatePlugin implements IPluginModule {
    /**
     * These three fields are filled by onClick and read in onActivityResult. They stay null until
     * the first click and always hold the values from the most recent click.
     */
    private Activity activity;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.send_icon_process);
    }

    @Override
    public String obtainTitle(Context context) {
        return "审批流程";
    }

    @Override
    public void onClick(final Fragment fragment, final RongExtension extension) {
        this.activity = fragment.getActivity();
        this.conversationType = extension.getConversationType();
        this.targetId = extension.getTargetId();

        new VacateSendDialog(fragment.getActivity())
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnDialogItemClickListener(new VacateSendDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent;
                        // Positions 1 to 4 each open LsSimpleBackActivity on a different page with
                        // request code 114; any other position opens nothing.
                        switch (position) {
                            case 1: // 初始化到申请单
                                intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
                                intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPLY_LIST.getValue());
                                intent.putExtra("selected_type", 1);
                                extension.startActivityForPluginResult(intent, 114, VacatePlugin.this);
                                break;
                            case 2: // 我的待办页面
                                intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
                                intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPROVAL_LIST.getValue());
                                intent.putExtra("position", 1);
                                intent.putExtra("selected_type", 1);
                                extension.startActivityForPluginResult(intent, 114, VacatePlugin.this);
                                break;
                            // Opens the same approval list page as case 2, but with position 2
                            // instead of 1.
                            case 3:
                                intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
                                intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPROVAL_LIST.getValue());
                                intent.putExtra("position", 2);
                                intent.putExtra("selected_type", 1);
                                extension.startActivityForPluginResult(intent, 114, VacatePlugin.this);
                                break;
                            // Unlike the other cases, this one sets create instead of
                            // selected_type.
                            case 4: // 初始化到申请单头部
                                intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
                                intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPLY_NEW.getValue());
                                intent.putExtra("create", true);
                                extension.startActivityForPluginResult(intent, 114, VacatePlugin.this);
                                break;
                        }
                    }
                })
                .show();
    }


    /**
     * 所有 {@link RongExtension} 下的 {@link IPluginModule} 都可以通过 {@link RongExtension#startActivityForPluginResult(Intent, int, IPluginModule)}
     * {@link RongExtension#onActivityResult(int, int, Intent)}  最终触发的 {@link IPluginModule#onActivityResult(int, int, Intent)}
     * 此处可对调用 {@link RongExtension#startActivityForPluginResult(Intent, int, IPluginModule)} 的相应数据进行处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles a result that has request code 114, result code 1014 and non-null data; any
        // other result is ignored.
        if (requestCode == 114
                && resultCode == 1014
                && data != null) {
            ArrayList<AttendanceSelectedItem> selected =
                    data.getParcelableArrayListExtra("attendance_selected");
            // A missing or empty selection does nothing. When several items come back, only the
            // first is sent.
            if (selected != null && selected.size() > 0) {
                final AttendanceSelectedItem item = selected.get(0);

                final String icon = item.getIcon();
                final String title = item.getTitle();
                final String type = item.getType();
                final String id = String.valueOf(item.getId());
                final String name = item.getName();
                final String department = item.getDepartment();
                String time = item.getTime();
                // Values that are null, empty or five characters or fewer pass through unchanged.
                // Longer ones are cut to indices 5 to 9, so a value in the form yyyy-MM-dd HH:mm
                // becomes MM-dd.
                if (!TextUtils.isEmpty(time) && time.length() > 5) {
                    time = time.substring(5, 10);
                }
                // Copied into a final local so the anonymous listener below can capture it.
                final String date = time;

                // Uses the activity saved by the last onClick; the message is sent only after the
                // user confirms.
                new ActionSheetDialog(activity)
                        .build()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setTitle("确定要发送该单据")
                        .addSheetItem("确认发送", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The argument order must follow obtain's parameters: id
                                        // becomes vacateId, icon becomes the avatar, and date
                                        // becomes createdDate.
                                        VacateMessage vacateMessage = VacateMessage.obtain(
                                                id, icon, name, department,
                                                date, title, type);
                                        // Sends to the conversation captured in onClick with push
                                        // content [审批流程]. The null argument is the push data, and
                                        // the callback methods have empty bodies.
                                        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, vacateMessage),
                                                "[审批流程]", null, new IRongCallback.ISendMessageCallback() {
                                                    @Override
                                                    public void onAttached(Message message) {

                                                    }

                                                    @Override
                                                    public void onSuccess(Message message) {

                                                    }

                                                    @Override
                                                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                                    }
                                                });
                                    }
                                })
                        .show();
            }
        }
    }

}
