/** Stand-in for KJFrame's annotation helper: fills @BindView fields from a root view. */
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

public final class AnnotateUtil {
    private AnnotateUtil() {
    }

    /**
     * Walks the class of {@code target} and its superclasses up to {@code stop} (exclusive) and,
     * for every field annotated with {@link BindView}, sets the view found by id under
     * {@code root}. With click=true the target becomes the view's click listener.
     */
    public static void initBindView(Object target, View root, Class<?> stop) {
        if (root == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("@BindView field " + c.getName() + "." + field.getName()
                            + " cannot hold " + (view == null ? "null" : view.getClass().getName()), e);
                }
                if (bind.click() && view != null && target instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }
}
