/** Stand-in for RongCloud IMLib's MessageTag: names a message content type (its object name, e.g. "RC:TxtMsg") and its storage flags. */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
    /** The object name that Conversation.getObjectName() reports for this content type. */
    String value();

    /** Storage flags (1 persisted, 2 counted as unread); kept with the type. */
    int flag() default 0;
}
