/** Stand-in for RongCloud IMKit's ConversationProviderTag: how the conversation list lays out a row of a conversation provider. */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConversationProviderTag {
    /** 1 portrait on the left, 2 on the right, 3 none. */
    int portraitPosition() default 1;
}
