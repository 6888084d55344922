/** Stand-in for RongCloud IMKit's ProviderTag: binds a message item provider to the content type it shows. */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    boolean showReadState() default false;

    boolean showProgress() default true;

    /** Whether the conversation list prefixes this content's summary with the sender's name (in group chats). */
    boolean showSummaryWithName() default true;
}
