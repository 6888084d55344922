/*
 * Chat row for a leave-request card. It inflates a left or right layout by direction and looks up
 * its views once. It fills them from string attributes on the message: sender name and avatar,
 * department, creation date and check title. The department and its divider are hidden when no
 * department is given, and the user's own avatar is set through DemoHelper.
 */
package cn.fenletro.hrbp.im.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public class ChatRowVacate extends EaseChatRow {

    /**
     * Looked up once in onFindViewById and filled on every onSetUpView; the layouts must contain
     * these ids.
     */
    private CircleTextImageView avatarView;
    private TextView nameView;
    private View dividerView;
    private TextView departmentView;
    private TextView dateView;
    private TextView titleView;

    public ChatRowVacate(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Received cards use the left layout; all other directions use the right one.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_vacate_left : R.layout.ease_row_vacate_right, this);
    }

    @Override
    protected void onFindViewById() {
        avatarView = (CircleTextImageView) findViewById(R.id.iv_image);
        nameView = (TextView) findViewById(R.id.tv_name);
        dividerView =  findViewById(R.id.v_divider);
        departmentView = (TextView) findViewById(R.id.tv_department);
        dateView = (TextView) findViewById(R.id.tv_date);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void onSetUpView() {
        // Each attribute defaults to an empty string when absent.
        String name = message.getStringAttribute("message_vacate_send_name", "");
        String avatar = message.getStringAttribute("message_vacate_send_avatar", "");

        avatarView.showAvatar(avatar, name);
        nameView.setText(name);
        String departmentName = message.getStringAttribute("message_vacate_department_name", "");
        // Without a department, the divider and department view are hidden as INVISIBLE, so their
        // space stays in the layout.
        if (TextUtils.isEmpty(departmentName)) {
            dividerView.setVisibility(INVISIBLE);
            departmentView.setVisibility(INVISIBLE);
        } else {
            dividerView.setVisibility(VISIBLE);
            departmentView.setVisibility(VISIBLE);
            departmentView.setText(departmentName);
        }

        // The date is shown exactly as stored on the message, with no parsing or formatting.
        dateView.setText(message.getStringAttribute("message_vacate_create_date", ""));
        String title = message.getStringAttribute("message_vacate_check_title", "");
        // A null title is turned into an empty string before it is wrapped.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(TextUtils.isEmpty(title) ? "" : title);
        titleView.setText(spannableString);

        //设置自己的头像
        DemoHelper.setUserAvatar(message, (CircleTextImageView) userAvatarView);
    }

    /**
     * Left empty, so status updates do not change the card.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }
}
