package cn.fenletro.hrbp.nineoldandroids.animation;

/**
 * <p>This adapter class provides empty implementations of the methods from {@link 
 * Animator.AnimatorListener}. Any custom listener that cares only about a subset of the methods of this
 * listener can simply subclass this adapter class instead of implementing the interface directly.
 * </p>
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    /**
     * <p>Notifies the start of the animation.</p>
     * 
     * @param animation The started animation.
     */
    public void onAnimationStart(Animator animation) {
    }  

    /**
     * <p>Notifies the end of the animation.</p>
     * 
     * @param animation The animation which reached its end.
     */
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * <p>Notifies the cancellation of the animation.</p>
     *
     * @param animation The animation which was canceled.
     */
    public void onAnimationCancel(Animator animation) {
    }

    /**
     * <p>Notifies the repetition of the animation.</p>
     * 
     * @param animation The animation which was repeated.
     */
    public void onAnimationRepeat(Animator animation) {
    }

}
