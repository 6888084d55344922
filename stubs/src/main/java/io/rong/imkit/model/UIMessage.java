/** Stand-in for RongCloud IMKit's UIMessage: a stored Message as one row of the conversation screen. */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {

    private final Message message;

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    private UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
