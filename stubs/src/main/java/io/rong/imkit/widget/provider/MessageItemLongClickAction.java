/** Stand-in for RongCloud IMKit's MessageItemLongClickAction: one entry of a message's long-press menu. */
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {

    public String title;
    /** Higher comes first in the menu. */
    public int priority;
    public MessageItemLongClickListener listener;
    /** Null shows the entry for every message. */
    public Filter filter;

    private MessageItemLongClickAction() {
    }

    public interface MessageItemLongClickListener {
        /** @return true when handled; false leaves the click to the provider's onItemLongClickAction. */
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    public interface Filter {
        /** Whether the entry is shown for this message. */
        boolean filter(UIMessage message);
    }

    public static class Builder {
        private final MessageItemLongClickAction action = new MessageItemLongClickAction();

        public Builder title(String title) {
            action.title = title;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            action.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            action.filter = filter;
            return this;
        }

        /**
         * No Builder method sets priority, so it stays 0 unless the field is assigned directly;
         * IMKit's Builder has a priority setter.
         */
        public MessageItemLongClickAction build() {
            return action;
        }
    }
}
