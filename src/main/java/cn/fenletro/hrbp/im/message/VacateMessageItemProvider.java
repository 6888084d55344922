/*
 * Renders VacateMessage items in the conversation as an approval card: avatar, sender name,
 * optional department, date and title. The card sits inside a left or right file bubble depending
 * on message direction. newView inflates the layout and stores a ViewHolder as the view's tag, and
 * bindItemView reads that tag back, so binding works only on views this provider created. Tapping
 * a card opens the approval detail for the message's vacate id. The list summary is a fixed label,
 * and the long-press menu comes from MessageProviderEx.
 */
package cn.fenletro.hrbp.im.message;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 请假审批 单据
 */
@ProviderTag(messageContent = VacateMessage.class,
        showProgress = false,
        showSummaryWithName = false,
        showReadState = true)
public class VacateMessageItemProvider extends MessageProviderEx {


    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage msg) {
        // The cast relies on the ProviderTag limiting this provider to VacateMessage content.
        bindItemView(view, i, (VacateMessage) messageContent, msg);
    }

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return buildSummary((VacateMessage) messageContent);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage msg) {
        openApprovalDetail(view, i, (VacateMessage) messageContent, msg);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent. The ViewHolder caches each child view so that binding does
        // not repeat findViewById.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_vacate, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = (CircleTextImageView) view.findViewById(R.id.iv_avatar);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.dividerView = view.findViewById(R.id.v_divider);
        holder.departmentView = (TextView) view.findViewById(R.id.tv_department);
        holder.dateView = (TextView) view.findViewById(R.id.tv_date);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
        view.setTag(holder);
        return view;
    }


    private static class ViewHolder {
        CircleTextImageView avatarView;
        TextView nameView;
        View dividerView;
        TextView departmentView;
        TextView dateView;
        TextView titleView;
        LinearLayout contentLayout;
    }


    public void bindItemView(View view, int position, VacateMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.avatarView.loadImage(content.getEmployeeAvatar(), "");
        holder.nameView.setText(content.getSendName());
        String department = content.getDepartmentName();
        if (TextUtils.isEmpty(department)) {
            // INVISIBLE rather than GONE keeps the divider and department slots taking space, so
            // cards with and without a department keep the same layout.
            holder.dividerView.setVisibility(View.INVISIBLE);
            holder.departmentView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.departmentView.setVisibility(View.VISIBLE);
            holder.departmentView.setText(department);
        }

        holder.dateView.setText(content.getCreatedDate());
        // A null or empty title becomes an empty string, and the builder goes through
        // AndroidEmoji.ensure before it is set on the view.
        SpannableStringBuilder title = new SpannableStringBuilder(TextUtils.isEmpty(content.getCheckTitle()) ? "" : content.getCheckTitle());
        AndroidEmoji.ensure(title);
        holder.titleView.setText(title);

        // Received messages get the left bubble; sent messages, and any other direction, get the
        // right bubble.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.contentLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }


    public Spannable buildSummary(VacateMessage content) {
        // Returns the same label for every message, matching the push content VacatePlugin sends
        // with it.
        return new SpannableString("[审批流程]");
    }

    /**
     * 打开审批详情
     *
     * @param view     点击的 view
     * @param position view 资源在 list 中的位置
     * @param content  消息
     * @param message  消息实体 {@link UIMessage}
     */
    public void openApprovalDetail(View view, int position, VacateMessage content, UIMessage message) {
        // The view's context is cast to Activity, so the item must be hosted with an Activity as
        // its context. The vacate id is passed through StringUtils.a before it is handed over.
        ApprovalDetailFragment.startFromMessage(((Activity) view.getContext()), StringUtils.a((Object) content.getVacateId()), 0, true);
    }

}
