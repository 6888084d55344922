/*
 * Renders ContactMessage items in the chat list. newView inflates the card layout and caches its
 * avatar, name and bubble views in a ViewHolder stored as the view tag. bindView then fills those
 * views through bindContactView. The conversation summary comes from buildSummary, and a tap goes
 * through onContactClick to open the employee's info page. Each override only delegates to one
 * public method, so behaviour can be changed there.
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
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

/**
 * 个人名片的 Provider
 */
@ProviderTag(messageContent = ContactMessage.class, showReadState = true, showProgress = false, showSummaryWithName = false)
public class ContactMessageItemProvider extends MessageProviderEx<ContactMessage> {

    @Override
    public void bindView(View v, int position, ContactMessage content, UIMessage message) {
        bindContactView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
        onContactClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with no parent, and the holder lookups run once per view rather
        // than on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_contact, null);
        ViewHolder holder = new ViewHolder();
        holder.avatarView=(CircleTextImageView)view.findViewById(R.id.iv_avatar);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.bubbleLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
        view.setTag(holder);
        return view;
    }


    public void bindContactView(View v, int position, ContactMessage content, UIMessage message) {
        // Relies on the view having been created by newView, since only newView sets a ViewHolder
        // tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        //set contact avatar
        holder.avatarView.setAvatar(content.getEmployee_avatar(),content.getEmployee_name());
        //set contact name
        if (!TextUtils.isEmpty(content.getEmployee_name())) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(content.getEmployee_name());
            // Replaces emoji characters in the builder with emoji spans before display.
            AndroidEmoji.ensure(spannable);
            holder.nameText.setText(spannable);
        }

        // Received cards get the left-side bubble, and sent cards get the right-side one.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }

    public Spannable buildSummary(ContactMessage data) {
        // Every card has the same summary, whatever its data.
        Spannable result = new SpannableString("[个人名片]");
        return result;
    }

    public void onContactClick(View view, int position, ContactMessage content, UIMessage message) {
        // Casts the view's context to Activity, so the item must be shown inside an Activity
        // context.
        EmployeeInfoFragment.openEmployeeInfo((Activity) view.getContext(), content.getEmployee_id());
    }

    private static class ViewHolder {
        CircleTextImageView avatarView;
        TextView nameText;
        LinearLayout bubbleLayout;
    }
}
