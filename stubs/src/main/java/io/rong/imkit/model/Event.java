/** Stand-in for RongCloud IMKit's Event: the events a ConversationListFragment reacts to. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class Event {

    /** A conversation was removed from the list. */
    public static class ConversationRemoveEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** A conversation was read (here or elsewhere), so its unread count goes to zero. */
    public static class SyncReadStatusEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public SyncReadStatusEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }
}
