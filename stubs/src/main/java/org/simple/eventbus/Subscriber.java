/** Stand-in for AndroidEventBus's Subscriber: marks a one-argument method that receives events of a tag. */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {
    /** The tag the method listens to. */
    String tag() default EventBus.DEFAULT_TAG;

    /** The thread the method runs on. */
    ThreadMode mode() default ThreadMode.MAIN;
}
