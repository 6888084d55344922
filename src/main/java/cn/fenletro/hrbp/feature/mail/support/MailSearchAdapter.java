/*
 * Renders MailList.MailItem search results using the same item_mail_list layout and listener type
 * as the mail list. Its mode is a plain string: "receive", "wait", "send" or anything else.
 * convert fills the shared fields, then adjusts the name, avatar, unread dot and title style by
 * mode, and finally sets only the status tip. No delete or action button handlers are bound here.
 */
package cn.fenletro.hrbp.feature.mail.support;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.MailList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class MailSearchAdapter extends LsBaseRecyclerViewAdapter<MailList.MailItem> {
    /**
     * Compared with equals against literals, so a null or unknown value falls into the
     * recipient-display branch and the mark-as-tip branch.
     */
    private String type;

    public void setClickListener(OnMailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Optional. Each handler checks for null before calling it, so without a listener taps do
     * nothing.
     */
    OnMailClickListener clickListener;
    /**
     * Used only to look up the title colors in the "wait" branch.
     */
    private Activity activity;

    /**
     * construction method
     *
     * @param recyclerView
     * @param list
     */
    public MailSearchAdapter(RecyclerView recyclerView, Collection<MailList.MailItem> list, Activity activity, String type) {
        super(recyclerView, list);
        this.type = type;
        this.activity = activity;
    }

    /**
     * return item view layoutid
     *
     * @param viewType
     * @return
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_mail_list;
    }

    /**
     * 绑定数据
     *
     * @param holder   ViewHolder
     * @param item     bean 数据
     * @param position item index
     */
    @Override
    public void convert(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, int position, boolean isSelected) {
        final CircleTextImageView avatarImageView = (CircleTextImageView) holder.getView(R.id.iv_avatar);
        avatarImageView.setAvatar(item.getCreator_avatar(), item.getCreator_name());
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(item);
                }
            }
        });
        holder.setText(R.id.tv_name, item.getCreator_name());
        // TextUtils.isEmpty treats null and "" alike, so both get the placeholder title.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.setText(R.id.tv_title, " (无主题) ");
        } else {
            holder.setText(R.id.tv_title, item.getTitle());
        }
        // Flattens the preview by removing newlines and tabs.
        holder.setText(R.id.tv_content, item.getContent().replace("\n", "").replace("\t", ""));
        holder.setText(R.id.tv_created_at, DateUtils.formatRelativeDay(item.getCreated_at()));
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
            }
        });
        // read sets the selected state of the vote and attachment labels, and hides the red dot in
        // "receive" and "wait" modes.
        boolean read = item.isRead();
        final TextView voteText = (TextView) holder.getView(R.id.tv_status);
        if (item.isVote()) {
            voteText.setVisibility(View.VISIBLE);
            voteText.setBackgroundResource(R.drawable.bg_mail_vote_selector);
        } else {
            voteText.setVisibility(View.GONE);
        }
        final TextView adjTextView = (TextView) holder.getView(R.id.tv_adj);
        adjTextView.setVisibility(item.hasSlave() ? View.VISIBLE : View.GONE);
        final TextView waitTipsTextView = (TextView) holder.getView(R.id.tv_wait_tips);
        if ("receive".equals(type)) {
            adjTextView.setSelected(read);
            voteText.setSelected(read);
            holder.getView(R.id.iv_red_point).setVisibility(read ? View.GONE : View.VISIBLE);
        } else if ("wait".equals(type)) {
            adjTextView.setSelected(read);
            voteText.setSelected(read);
            holder.getView(R.id.iv_red_point).setVisibility(read ? View.GONE : View.VISIBLE);
            String names = item.getReceive_name();
            // A wait item from sent mail lists its recipients. Three or more comma-separated names
            // show as the first two plus "...", e.g. "A,B,C" becomes "A,B...", while "A,B" stays
            // whole. The avatar uses the first name.
            if (TextUtils.equals(item.getSource(), "send")) {
                String[] nameList = names.split(",");
                if (nameList.length > 2) {
                    holder.setText(R.id.tv_name, nameList[0] + "," + nameList[1] + "...");
                } else {
                    holder.setText(R.id.tv_name, names);
                }
                avatarImageView.setAvatar(item.getReceive_avatar(), nameList[0]);
            } else {
                holder.setText(R.id.tv_name, item.getCreator_name());
                avatarImageView.setAvatar(item.getCreator_avatar(), item.getCreator_name());
            }

            // Strike-through is set or cleared on every bind so a reused row does not keep the
            // previous item's styling. Deleted items also get the color_6 text color and others
            // get color_14.
            final TextView titleTextView = (TextView) holder.getView(R.id.tv_title);
            if (item.isDelete()) {
                titleTextView.getPaint().setFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                titleTextView.setTextColor(activity.getResources().getColor(R.color.color_6));
            } else {
                titleTextView.getPaint().setFlags(titleTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                titleTextView.setTextColor(activity.getResources().getColor(R.color.color_14));
            }
        } else {
            // Sent results and unknown modes show the labels as selected whatever the read state,
            // and always display recipients.
            adjTextView.setSelected(true);
            voteText.setVisibility(item.isVote() ? View.VISIBLE : View.GONE);
            voteText.setSelected(true);
            String names = item.getReceive_name();
            String[] nameList = names.split(",");
            if (nameList.length > 2) {
                holder.setText(R.id.tv_name, nameList[0] + "," + nameList[1] + "...");
            } else {
                holder.setText(R.id.tv_name, names);
            }
            avatarImageView.setAvatar(item.getReceive_avatar(), nameList[0]);
        }
        // In mail modes the tip is unselected for complete items, selected for pending ones, and
        // hidden otherwise. Complete is checked first, so an item that is both complete and
        // pending is treated as complete.
        if ("receive".equals(type) || "send".equals(type)) {
            if (item.isComplete()) {
                waitTipsTextView.setSelected(false);
                waitTipsTextView.setVisibility(View.VISIBLE);
            }  else if(item.isPending()) {
                waitTipsTextView.setVisibility(View.VISIBLE);
                waitTipsTextView.setSelected(true);
            }else {
                waitTipsTextView.setVisibility(View.GONE);
            }
        } else {
            // Every other mode, "wait" included, shows the mark text as the tip.
            waitTipsTextView.setVisibility(View.VISIBLE);
            waitTipsTextView.setSelected(true);
            waitTipsTextView.setText(item.getMark());
        }
    }
}
