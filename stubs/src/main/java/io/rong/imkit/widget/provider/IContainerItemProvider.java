/**
 * Stand-in for RongCloud IMKit's IContainerItemProvider: makes and fills the view of one list
 * item. MessageProvider shows one content type in the conversation screen (chosen by its
 * ProviderTag), gives its summary for the conversation list and handles clicks on it.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.MessageContent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The text the conversation list shows for this content. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /**
         * Shows the kit's long-press menu for the message, highest priority first. An entry whose
         * listener returns false falls back to onItemLongClickAction.
         */
        public void onItemLongClick(final View view, final int position, K content, final UIMessage message) {
            final List<MessageItemLongClickAction> actions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
            Collections.sort(actions, new Comparator<MessageItemLongClickAction>() {
                @Override
                public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                    return rhs.priority - lhs.priority;
                }
            });
            String[] titles = new String[actions.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = actions.get(i).title;
            }
            OptionsPopupDialog.newInstance(view.getContext(), titles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (!actions.get(which).listener.onMessageItemLongClick(view.getContext(), message)) {
                        onItemLongClickAction(view, position, message);
                    }
                }
            }).show();
        }

        /** What a long-press entry that did not handle itself leaves to the provider; the kit's providers do nothing more. */
        public void onItemLongClickAction(View view, int position, UIMessage message) {
        }
    }
}
