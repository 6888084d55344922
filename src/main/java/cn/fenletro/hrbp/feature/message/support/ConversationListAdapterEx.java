/*
 * Adapts the Rong conversation list so each row is built from the app's own item layout. newView
 * inflates a row once and stores a ViewHolder in its tag. bindView reads that holder and hands the
 * content area to the provider registered for the conversation type. It then fills the portrait
 * and unread badge on the side that the type's provider tag chooses. Portrait taps and long
 * presses go to the listener stored by setOnPortraitItemClick; because that field is read at tap
 * time, the listener may be set before or after rows are bound.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

/**
 * ConversationList的适配器，用于将每一个item的数据展现出来
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    private static final String TAG = "ConversationListAdapterEx";

    /**
     * Receives portrait taps and long presses from every bound row. While it is null, taps do
     * nothing and long presses are still consumed.
     */
    private OnPortraitItemClick portraitItemClickListener;
    /**
     * Both are set in the constructor and used by newView and bindView to inflate rows and read
     * resources.
     */
    LayoutInflater inflater;
    Context context;

    /**
     * Uses the item's hashCode as its row id, so the id follows whatever hashCode UIConversation
     * defines. A null item at that position gets id 0.
     */
    @Override
    public long getItemId(int i) {
        final UIConversation data = (UIConversation) getItem(i);

        if (data == null)
            return 0;
        else
            return data.hashCode();
    }

    public ConversationListAdapterEx(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Walks positions from getCount()-1 down to 0 and returns the first match, which is the
     * highest index with this type. For types [PRIVATE, GROUP, GROUP] and GROUP it returns 2. It
     * returns -1 when nothing matches or the list is empty.
     */
    @Override
    public int findGatheredItem(Conversation.ConversationType conversationType) {
        int i = getCount() - 1;

        while (true) {
            if (i < 0)
                return -1;

            if (((UIConversation) getItem(i)).getConversationType().equals(conversationType))
                return i;

            i--;
        }
    }

    /**
     * Uses the same backward scan as findGatheredItem, but both the type and the target id must
     * match. targetId is the argument of equals, so a null targetId never matches.
     */
    @Override
    public int findPosition(Conversation.ConversationType conversationType, String targetId) {
        int i = getCount() - 1;

        while (true) {
            if (i < 0)
                return -1;

            if (((UIConversation) getItem(i)).getConversationType().equals(conversationType) && ((UIConversation) getItem(i)).getConversationTargetId().equals(targetId)) {
                return i;
            }

            i--;
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {

        View localView = inflater.inflate(R.layout.rc_item_conversation, (ViewGroup) null);

        // Each view is looked up here once and cached in the holder, so bindView can run many
        // times on a recycled row without repeating these lookups.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layout = findViewById(localView, R.id.rc_item_conversation);
        viewHolder.leftImageLayout = findViewById(localView, R.id.rc_item1);
        viewHolder.rightImageLayout = findViewById(localView, R.id.rc_item2);
        viewHolder.leftImageView = (AsyncImageView) findViewById(localView, R.id.rc_left);
        viewHolder.rightImageView = (AsyncImageView) findViewById(localView, R.id.rc_right);
        viewHolder.contentView = (ProviderContainerView) findViewById(localView, R.id.rc_content);
        viewHolder.unReadMsgCount = (TextView) findViewById(localView, R.id.rc_unread_message);
        viewHolder.unReadMsgCountRight = (TextView) findViewById(localView, R.id.rc_unread_message_right);
        viewHolder.unReadMsgCountIcon = (ImageView) findViewById(localView, R.id.rc_unread_message_icon);
        viewHolder.unReadMsgCountRightIcon = (ImageView) findViewById(localView, R.id.rc_unread_message_icon_right);
        // bindView takes the holder from this tag, so rows passed to it must come from newView.
        localView.setTag(viewHolder);
        return localView;
    }

    @Override
    protected void bindView(View view, int position, final UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (data == null) return;

        // The provider registered under the conversation type's name draws the row's content area.
        // If there is none, the method returns before the background, portrait and badge steps,
        // and the row keeps whatever state it had from an earlier bind.
        IContainerItemProvider provider = RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());

        if (provider != null) {
            provider.bindView(holder.contentView.inflate(provider), position, data);
        } else {
            RLog.e("ConversationListAdapter", "provider is null");
            return;
        }
        // Pinned conversations get the top-list selector background, and all others get the normal
        // one.
        if (data.isTop()) {
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_item_top_list_selector));
        } else {
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_item_list_selector));
        }
        // The provider tag's portraitPosition picks the layout: 1 shows the left portrait and
        // badge, 2 the right ones, 3 hides both, and any other value throws.
        ConversationProviderTag tag = RongContext.getInstance().getConversationProviderTag(data.getConversationType().getName());

        if (tag.portraitPosition() == 1) {
            holder.leftImageLayout.setVisibility(View.VISIBLE);
            // Chooses the fallback portrait by type: group and discussion each have their own
            // default, and every other type shares the generic one.
            int id;
            if (data.getConversationType().equals(Conversation.ConversationType.GROUP))
                id = R.drawable.rc_default_group_portrait;
            else if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION))
                id = R.drawable.rc_default_discussion_portrait;
            else
                id = R.drawable.rc_default_portrait;
            // data is the item bound to this row at bind time, and the listener field is read only
            // when the tap happens. Rebinding a recycled row replaces these handlers, so a tap
            // always reports the current item.
            holder.leftImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (portraitItemClickListener != null)
                        portraitItemClickListener.onPortraitItemClick(v, data);
                }
            });
            holder.leftImageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (portraitItemClickListener != null)
                        portraitItemClickListener.onPortraitItemLongClick(v, data);
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
            // A gathered row always shows the type's default portrait, even if an icon URL exists.
            // Otherwise the URL is loaded, with id as the fallback image.
            if (data.getConversationGatherState()) {

                holder.leftImageView.setAvatar(null, id);
            } else if (data.getIconUrl() != null) {
                holder.leftImageView.setAvatar(data.getIconUrl().toString(), id);
            } else {
                holder.leftImageView.setAvatar(null, id);
            }
            // The badge is filled only for a positive count. A zero count hides both the text and
            // the icon.
            if (data.getUnReadMessageCount() > 0) {
                holder.unReadMsgCountIcon.setVisibility(View.GONE);


                // With counted reminders, the text shows the number up to 99. A larger count, for
                // example 150, shows the rc_message_unread_count string instead. Other reminder
                // types hide the text and only set the remind drawable.
                if (data.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
                    if (data.getUnReadMessageCount() > 99) {
                        holder.unReadMsgCount.setText(context.getResources().getString(R.string.rc_message_unread_count));
                    } else {
                        holder.unReadMsgCount.setText(Integer.toString(data.getUnReadMessageCount()));
                    }
                    // getDimension returns pixels as a float, which is truncated to int. Together
                    // with the minimum width, this keeps short counts at least space_30px wide on
                    // the badge background.
                    int padding = (int) context.getResources().getDimension(R.dimen.space_4);
                    holder.unReadMsgCount.setMinWidth((int) context.getResources().getDimension(R.dimen.space_30px));
                    holder.unReadMsgCount.setBackgroundResource(R.drawable.bg_message_num);
                    holder.unReadMsgCount.setPadding(padding, 0, padding, 0);
                    holder.unReadMsgCount.setGravity(Gravity.CENTER);
                    holder.unReadMsgCount.setVisibility(View.VISIBLE);
                    holder.unReadMsgCountIcon.setImageResource(R.drawable.rc_unread_count_bg);
                } else {
                    holder.unReadMsgCount.setVisibility(View.GONE);
                    holder.unReadMsgCountIcon.setImageResource(R.drawable.rc_unread_remind_list_count);
                }
            } else {
                holder.unReadMsgCountIcon.setVisibility(View.GONE);
                holder.unReadMsgCount.setVisibility(View.GONE);
            }
            // The opposite side is hidden explicitly because a recycled row may have shown the
            // other layout before.
            holder.rightImageLayout.setVisibility(View.GONE);
        } else if (tag.portraitPosition() == 2) {
            holder.rightImageLayout.setVisibility(View.VISIBLE);
            holder.rightImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (portraitItemClickListener != null)
                        portraitItemClickListener.onPortraitItemClick(v, data);
                }
            });
            holder.rightImageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (portraitItemClickListener != null)
                        portraitItemClickListener.onPortraitItemLongClick(v, data);
                    return true;
                }
            });

            // Uses the same default-portrait choice as the left layout.
            int id;
            if (data.getConversationType().equals(Conversation.ConversationType.GROUP))
                id = R.drawable.rc_default_group_portrait;
            else if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION))
                id = R.drawable.rc_default_discussion_portrait;
            else
                id = R.drawable.rc_default_portrait;

            if (data.getConversationGatherState()) {
                holder.rightImageView.setAvatar(null, id);
            } else if (data.getIconUrl() != null) {
                holder.rightImageView.setAvatar(data.getIconUrl().toString(), id);
            } else {
                holder.rightImageView.setAvatar(null, id);
            }

            // The right layout shares the counted-badge styling with the left one, but the number
            // itself is written into unReadMsgCountRight.
            if (data.getUnReadMessageCount() > 0) {
                holder.unReadMsgCountRightIcon.setVisibility(View.GONE);

                if (data.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
                    holder.unReadMsgCount.setVisibility(View.VISIBLE);
                    int padding = (int) context.getResources().getDimension(R.dimen.space_4);
                    holder.unReadMsgCount.setMinWidth((int) context.getResources().getDimension(R.dimen.space_30px));
                    holder.unReadMsgCount.setBackgroundResource(R.drawable.bg_message_num);
                    holder.unReadMsgCount.setPadding(padding, 0, padding, 0);
                    holder.unReadMsgCount.setGravity(Gravity.CENTER);
                    if (data.getUnReadMessageCount() > 99) {
                        holder.unReadMsgCountRight.setText(context.getResources().getString(R.string.rc_message_unread_count));
                    } else {
                        holder.unReadMsgCountRight.setText(Integer.toString(data.getUnReadMessageCount()));
                    }

                    holder.unReadMsgCountRightIcon.setImageResource(R.drawable.rc_unread_count_bg);

                } else {
                    holder.unReadMsgCount.setVisibility(View.GONE);
                    holder.unReadMsgCountRightIcon.setImageResource(R.drawable.rc_unread_remind_without_count);
                }
            } else {
                holder.unReadMsgCountIcon.setVisibility(View.GONE);
                holder.unReadMsgCount.setVisibility(View.GONE);
            }

            holder.leftImageLayout.setVisibility(View.GONE);

        } else if (tag.portraitPosition() == 3) {
            // Neither portrait nor badge is shown for this position.
            holder.rightImageLayout.setVisibility(View.GONE);
            holder.leftImageLayout.setVisibility(View.GONE);

        } else {
            throw new IllegalArgumentException("the portrait position is wrong!");
        }
    }

    /**
     * Replaces any previous listener. Rows that are already bound use the new one on their next
     * tap, because their handlers read this field.
     */
    @Override
    public void setOnPortraitItemClick(OnPortraitItemClick listener) {
        portraitItemClickListener = listener;
    }


    /**
     * Caches one row's views; newView creates it once per inflated row and bindView reuses it. The
     * left and right sets match the two portrait positions, and contentView hosts the provider's
     * own view.
     */
    class ViewHolder {
        View layout;
        View leftImageLayout;
        View rightImageLayout;
        AsyncImageView leftImageView;
        TextView unReadMsgCount;
        ImageView unReadMsgCountIcon;
        AsyncImageView rightImageView;
        TextView unReadMsgCountRight;
        ImageView unReadMsgCountRightIcon;
        ProviderContainerView contentView;
    }
}
