package cn.fenletro.hrbp.feature.mail.support;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.MailList;
import cn.fenletro.hrbp.feature.mail.MailListFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * description:RecyclerView Adapter
 */
public class MailListAdapter extends LsBaseRecyclerViewAdapter<MailList.MailItem> {

    private MailListFragment.TYPE type;
    /**
     * May stay null. Every click handler checks it first, so with no listener set, taps do
     * nothing.
     */
    OnMailClickListener clickListener;
    private Activity activity;

    public void setClickListener(OnMailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * construction method
     *
     * @param recyclerView
     * @param list
     */
    public MailListAdapter(RecyclerView recyclerView, Collection<MailList.MailItem> list, Activity activity, MailListFragment.TYPE type) {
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
    public void convert(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, final int position, boolean isSelected) {
        final CircleTextImageView avatarImageView = (CircleTextImageView) holder.getView(R.id.iv_avatar);
        // The creator's avatar and name are the defaults. The mode branches below may replace them
        // with recipient data.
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
        // A null or empty title falls back to the placeholder text.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.setText(R.id.tv_title, " (无主题) ");
        } else {
            holder.setText(R.id.tv_title, item.getTitle());
        }
        // Newlines and tabs are stripped so the preview reads as one line, e.g. "a\nb\tc" becomes
        // "abc".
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
        boolean read = item.isRead();
        final TextView voteText = (TextView) holder.getView(R.id.tv_status);
        final TextView waitTipsTextView = (TextView) holder.getView(R.id.tv_wait_tips);
        if (item.isVote()) {
            voteText.setVisibility(View.VISIBLE);
            voteText.setBackgroundResource(R.drawable.bg_mail_vote_selector);
        } else {
            voteText.setVisibility(View.GONE);
        }
        final TextView adjTextView = (TextView) holder.getView(R.id.tv_adj);
        // The attachment label shows only when hasSlave() is true.
        adjTextView.setVisibility(item.hasSlave() ? View.VISIBLE : View.GONE);
        if (type == MailListFragment.TYPE.RECEIVE) {
            adjTextView.setSelected(read);
            voteText.setSelected(read);
            holder.getView(R.id.iv_red_point).setVisibility(read ? View.GONE : View.VISIBLE);
        } else if (type == MailListFragment.TYPE.TODO) {
            adjTextView.setSelected(read);
            voteText.setSelected(read);
            holder.getView(R.id.iv_red_point).setVisibility(read ? View.GONE : View.VISIBLE);
            String names = item.getReceive_name();
            if (TextUtils.equals(item.getSource(), "send")) {
                String[] nameList = names.split(",");
                if (nameList.length > 2) {
                    holder.setText(R.id.tv_name, nameList[0] + "," + nameList[1] + "...");
                } else {
                    holder.setText(R.id.tv_name, names);
                }
                avatarImageView.setAvatar(item.getReceive_avatar(), nameList[0]);
            } else {
                // Otherwise the creator is set again, which also resets a reused row that last
                // showed recipient data.
                holder.setText(R.id.tv_name, item.getCreator_name());
                avatarImageView.setAvatar(item.getCreator_avatar(), item.getCreator_name());
            }
        } else {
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
        Button deleteButton = (Button) holder.getView(R.id.delete);
        final Button leftButton = (Button) holder.getView(R.id.btn_left);
        Button middleButton = (Button) holder.getView(R.id.btn_middle);
        if (type == MailListFragment.TYPE.RECEIVE || type == MailListFragment.TYPE.SEND) {
            if (item.isComplete()) {
                waitTipsTextView.setSelected(false);
                waitTipsTextView.setVisibility(View.VISIBLE);
                leftButton.setText("创建\n待办");
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.GONE);
            } else if(item.isPending()) {
                waitTipsTextView.setVisibility(View.VISIBLE);
                waitTipsTextView.setSelected(true);
                // The reminder label depends on the mark: an empty or null mark means add,
                // otherwise edit.
                if (TextUtils.isEmpty(item.getMark())) {
                    leftButton.setText("添加\n提醒");
                } else {
                    leftButton.setText("修改\n提醒");
                }
                middleButton.setText("设为\n完成");
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setText("创建\n待办");
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.GONE);
                waitTipsTextView.setVisibility(View.GONE);
            }
        } else {
            waitTipsTextView.setVisibility(View.VISIBLE);
            waitTipsTextView.setSelected(true);
            waitTipsTextView.setText(item.getMark());
            if (TextUtils.isEmpty(item.getMark())) {
                leftButton.setText("添加\n提醒");
            } else {
                leftButton.setText("修改\n提醒");
            }
            middleButton.setText("设为\n完成");
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);

            final TextView titleTextView = (TextView) holder.getView(R.id.tv_title);
            // Both branches set the paint flags explicitly because row views are reused. OR adds
            // the strike-through bit for deleted items and AND with its complement clears it, so a
            // recycled row never keeps a previous item's strike-through or color.
            if (item.isDelete()) {
                titleTextView.getPaint().setFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                titleTextView.setTextColor(activity.getResources().getColor(R.color.color_6));
            } else {
                titleTextView.getPaint().setFlags(titleTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                titleTextView.setTextColor(activity.getResources().getColor(R.color.color_14));
            }
        }
        // Handlers are reattached on every bind so they capture this item and the position it had
        // at bind time.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onDelete(holder, item, position);
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen from the button's current label. Labels containing 创建 go to
                // onCreateTodo, and all others, the add or edit reminder labels, go to
                // onEditRemind, so label text and routing must change together.
                if (leftButton.getText().toString().contains("创建")) {
                    if (clickListener != null) {
                        clickListener.onCreateTodo(holder, item, position);
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onEditRemind(holder, item, position);
                    }
                }
            }
        });

        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onMarkComplete(holder, item, position);
                }
            }
        });
    }

    /**
     * Slides the row out. When the animation ends, removes the item at position from the base
     * adapter's items list and tells RecyclerView about the removal.
     */
    public void removeItem(final LsBaseRecyclerAdapterHolder holder, final int position) {

        final Animation animation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_left_out);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for onAnimationEnd so the row stays on screen while it animates.
                items.remove(position);
                notifyItemRemoved(position);
                // After 500 ms the whole list is rebound. This refreshes the positions captured by
                // each row's click handlers, since later rows have shifted up by one.
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.itemView.startAnimation(animation);
    }

}
