/** Stand-in for KJFrame's BindView: marks a field that SupportActivity/SupportFragment fill with the view of the given id. */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    /** Id of the view to look up in the root view. */
    int id();

    /** When true the host (an OnClickListener) is set as the view's click listener. */
    boolean click() default false;
}
