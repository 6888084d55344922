/*
 * Renders RadioMessage items in a Rong conversation and handles taps on them. newView inflates the
 * bubble layout and caches its views in a ViewHolder tag, and bindView casts the content and fills
 * the alert line and bubble side. getContentSummary gives fixed text for the conversation list,
 * and onItemClick opens a page for the message's radio id.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * The tag ties this provider to RadioMessage, which is why each override below can cast its
 * content to that type.
 */
@ProviderTag(messageContent = RadioMessage.class, showProgress = false, showReadState = true, showSummaryWithName = false)
public class RadioMessageItemProvider extends MessageProviderEx {
    @Override
    public void bindView(View v, int position, MessageContent data, UIMessage message) {
        bindMessageView(v, position, (RadioMessage) data, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((RadioMessage) data);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        launchReply(view, position, (RadioMessage) content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The holder set as the tag here is what bindMessageView reads, so bound views must come
        // from this method.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_radio, null);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.alertView = (TextView) view.findViewById(R.id.tv_alert);
        holder.bubbleLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
        view.setTag(holder);
        return view;
    }

    public void bindMessageView(View v, int position, RadioMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The alert is quoted and followed by a fixed prompt, and Rong's emoji helper then
        // processes the text before it is shown.
        SpannableStringBuilder spannable = new SpannableStringBuilder("\"" + data.getAlert() + "\"点击进入回复");
        AndroidEmoji.ensure(spannable);
        holder.alertView.setText(spannable);
        // Received messages get the left bubble; any other direction, such as sent, gets the right
        // one.
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE)
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        else
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
    }

    public Spannable buildSummary(RadioMessage data) {
        // Every message gets the same summary text; the content is not read.
        return new SpannableString("[广播回复提醒]");
    }

    public void launchReply(View view, int position, RadioMessage content, UIMessage message) {
        // Opens LsSimpleBackActivity with the radio info page value under BUNDLE_KEY_PAGE and the
        // message's radio id, passed through StringUtils.a, under radio_id.
        Intent intent = new Intent(view.getContext(), LsSimpleBackActivity.class);
        intent.putExtra("radio_id", StringUtils.a((Object) content.getRadio_id()));
        intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.RADIO_INFO.getValue());
        view.getContext().startActivity(intent);
    }

    private static class ViewHolder {
        TextView titleView;
        TextView alertView;
        LinearLayout bubbleLayout;
    }
}
