package cn.fenletro.hrbp.nineoldandroids.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * <p>动画的基类, 管理动画的监听器.
 */
public abstract class Animator implements Cloneable {

    /**
     * <p>An animation listener receives notifications from an animation.</p>
     */
    public static interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    /**
     * Null means no listeners. The list is created on the first addListener and dropped again when
     * it becomes empty.
     */
    ArrayList<AnimatorListener> listeners = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to cloneAnimator, so every clone gets its own listener list.
        return cloneAnimator();
    }

    /**
     * <p>The amount of time, in milliseconds, to delay processing the animation
     * after {@link Animator#start} is called.</p>
     *
     * @return the number of milliseconds to delay running the animation
     */
    public abstract long getStartDelay();

    /**
     * <p>The amount of time, in milliseconds, to delay processing the animation
     * after {@link Animator#start} is called.</p>
     *
     * @param startDelay The amount of the delay, in milliseconds
     */
    public abstract Animator setStartDelay(long startDelay);

    /**
     * <p>Sets the length of the animation.</p>
     *
     * @param duration The length of the animation, in milliseconds.
     */
    public abstract void setDuration(long duration);

    /**
     * <p>Gets the length of the animation.</p>
     *
     * @return The length of the animation, in milliseconds.
     */
    public abstract long getDuration();

    /**
     * <p>The time interpolator used in calculating the elapsed fraction of
     * this animation.</p>
     *
     * @param value the interpolator to be used by this animation.
     */
    public abstract void setInterpolator(Interpolator value);

    /**
     * <p>Returns whether this Animator is currently running.</p>
     * 返回此Animator是否在运行状态
     * @return Whether the Animator is running.
     */
    public abstract boolean isRunning();

    /**
     * Defaults to isRunning() for subclasses that do not track a separate started state.
     */
    public boolean isStarted() {
        // Default method returns value for isRunning(). Subclasses should override to return a
        // real value.
        return isRunning();
    }

    public void start() {
        // Default empty implementation. Subclasses should override.
    }

    /**
     * <p>Pause the currently running {@link Animator}.</p>
     */
    public void pause() {
        // Default empty implementation. Subclasses should override.
    }

    /**
     * <p>Resume a previously paused running {@link Animator}.</p>
     *
     * @see #pause()
     */
    public void resume() {
        // Default empty implementation. Subclasses should override.
    }

    /**
     * <p>Ends the animation.</p>
     */
    public void end() {
        // Default empty implementation. Subclasses should override.
    }

    /**
     * <p>Cancels the animation.</p>
     */
    public void cancel() {
        // Default empty implementation. Subclasses should override.
    }

    /**
     * Sets the target object whose property will be animated by this animation or animator.
     *
     * @param target The object being animated
     */
    public void setTarget(Object target) {
        // Do nothing. Subclasses should override if they need the functionality
    }

    /**
     * <p>Adds a listener to the set of listeners that are sent events through the life of an
     * animation, such as start, repeat, and end.</p>
     *
     * @param listener the listener to be added to the current set of listeners for this animation.
     */
    public void addListener(AnimatorListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    /**
     * <p>Removes a listener from the set listening to this animation.</p>
     *
     * @param listener the listener to be removed from the current set of listeners for this
     *                 animation.
     */
    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        // Resetting to null keeps null as the only "no listeners" state.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * <p>Gets the set of {@link AnimatorListener} objects that are currently
     * listening for events on this <code>Animator</code> object.</p>
     *
     * @return ArrayList<AnimatorListener> The set of listeners.
     */
    public ArrayList<AnimatorListener> getListeners() {
        // Returns the live list, not a copy, and returns null when there are no listeners.
        return listeners;
    }

    /**
     * <p>Removes all listeners from this object.</p>
     */
    public void removeAllListeners() {
        if (listeners != null) {
            // Clearing first also empties the list for anyone still holding it from
            // getListeners().
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * <p>Clones this <code>Animator</code> and also copies all of the listeners
     * of the original into a new list.</p>
     *
     * @return An instance of the specific <code>Animator</code> object that's been cloned.
     */
    public Animator cloneAnimator() {
        try {
            Animator anim = (Animator) super.clone();
            // The clone gets a new list holding the same listener objects. Adding or removing
            // listeners on one animator then leaves the other unchanged.
            if (this.listeners != null) {
                final ArrayList<AnimatorListener> oldListeners = this.listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because Animator implements Cloneable.
            throw new AssertionError();
        }
    }
}
