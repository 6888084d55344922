/*
 * Control runs from the constructor, which builds the layout, the full-window PopupWindowProxy and
 * the click-to-dismiss listener once, to showPopupWindow, which shows the window, starts the show
 * animations and the keyboard request, then calls onShow. Every close path (the click-to-dismiss
 * view, the back key, an outside touch, or code) goes through dismiss and dismissPopup. Those play
 * the exit animator if there is one and end in dismissNow. The window's dismiss listener then
 * clears exiting and calls onDismiss, which tells the OnDismissListener. The dismissible and
 * exiting flags are shared by these paths.
 */
package cn.fenletro.hrbp.widget.popup.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Base of the app's popups. A popup is a PopupWindow that covers the whole activity window; the
 * subclass's layout draws its own backdrop and panel.
 * <p>
 * A subclass supplies its layout from one create hook, and may name a view whose click closes the
 * popup, the view that the show/exit animations move, those animations and an input field. The
 * subclasses use several names for the same hook (onCreatePopupView / createPopupView /
 * createContentLayout / createContentView, getClickToDismissView / createRootView /
 * getDismissView / getContentView, ...), so every name is declared here with a null default and
 * the first non-null answer is used.
 * <p>
 * The layout is created in the constructor, before the subclass's fields are assigned; the
 * animated view and the animations are asked for each time the popup shows, so hooks that return
 * a field work.
 */
public abstract class BasePopupWindow {

    /**
     * Called after the popup has closed, however it was closed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Used to inflate layouts, as the anchor window (its decor view) when showing, and to reach
     * the input method service.
     */
    private final Activity context;
    /**
     * The window's content. It holds the popup layout, so that layout gets RelativeLayout
     * parameters (subclasses may move it with margins).
     */
    private final RelativeLayout container;
    /**
     * Every real close goes through its dismissNow, because its plain dismiss is routed back into
     * this class.
     */
    private final PopupWindowProxy popupWindow;
    /**
     * The inflated popup layout, the same view as getPopupWindowView() and getPopupView().
     */
    protected View contentView;

    /**
     * Read at event time by both the click-to-dismiss listener and the proxy's dismiss, so a later
     * setDismissible change applies to a popup that is already showing.
     */
    private boolean dismissible = true;
    /**
     * When false, no show animation or animator runs, and dismissPopup closes the window at once
     * without asking the exit hooks.
     */
    private boolean animationEnabled = true;
    private boolean autoShowInputMethod;
    /**
     * True from the start of an exit animator until the window has actually closed. During that
     * time further dismissPopup calls are ignored, so only one animator runs and the window closes
     * once.
     */
    private boolean exiting;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Activity context) {
        this.context = context;
        container = new RelativeLayout(context);

        // Layout hooks are tried in this order and the first non-null view wins. A subclass must
        // make one of them return a view, because the next check reads its layout params without a
        // null test.
        contentView = onCreatePopupView();
        if (contentView == null) contentView = createPopupView();
        if (contentView == null) contentView = createContentLayout();
        if (contentView == null) contentView = createContentView();
        // A view built in code has no params and is made to fill the container. Views from
        // createPopupById already carry RelativeLayout params from the container, so their XML
        // size and margins are kept.
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(contentView);

        // The proxy sizes the window MATCH_PARENT in both directions, so the container covers the
        // whole activity window.
        popupWindow = new PopupWindowProxy(container);
        // Focusable lets the back key reach the popup, where PopupWindow turns it into dismiss(),
        // and lets fields inside take the keyboard.
        popupWindow.setFocusable(true);
        // A background is needed for touches outside the window to be reported at all.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // With resize, the window shrinks above the soft keyboard instead of being covered by it.
        // setAutoShowInputMethod keeps this flag.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This listener runs for every close, including dismissNow at the end of an exit
                // animator, so clearing exiting here readies the popup for the next show.
                exiting = false;
                BasePopupWindow.this.onDismiss();
            }
        });

        // Unlike the animation hooks, these are asked only once, here, after contentView is set. A
        // hook may therefore look up a view inside the layout, but a view assigned later is never
        // wired.
        View dismissView = getClickToDismissView();
        if (dismissView == null) dismissView = createRootView();
        if (dismissView == null) dismissView = getDismissView();
        if (dismissView == null) dismissView = getContentView();
        // If no hook answers, only the back key, an outside touch or code can close the popup.
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissible) {
                        dismiss();
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------ hooks: the layout

    public View onCreatePopupView() {
        return null;
    }

    public View createPopupView() {
        return null;
    }

    public View createContentLayout() {
        return null;
    }

    public View createContentView() {
        return null;
    }

    // ------------------------------------------------------------------ hooks: click to dismiss

    public View getClickToDismissView() {
        return null;
    }

    public View createRootView() {
        return null;
    }

    public View getDismissView() {
        return null;
    }

    public View getContentView() {
        return null;
    }

    // ------------------------------------------------------------------ hooks: the animated view

    public View getAnimationView() {
        return null;
    }

    public View getAnimaView() {
        return null;
    }

    public View getAnimationLayout() {
        return null;
    }

    public View getAnimateView() {
        return null;
    }

    public View createAnimaView() {
        return null;
    }

    // ------------------------------------------------------------------ hooks: animations

    protected Animation initShowAnimation() {
        return null;
    }

    protected Animation getShowAnimation() {
        return null;
    }

    protected Animation createShowAnimation() {
        return null;
    }

    protected Animation createAnimation() {
        return null;
    }

    protected Animation createInAnimation() {
        return null;
    }

    public Animator getShowAnimator() {
        return null;
    }

    public Animator createEnterAnimator() {
        return null;
    }

    public Animator createBackgroundAnimator() {
        return null;
    }

    public Animator getExitAnimator() {
        return null;
    }

    public Animator createOutAnimator() {
        return null;
    }

    public Animator createExitAnimator() {
        return null;
    }

    // ------------------------------------------------------------------ hooks: input and events

    /**
     * The field that gets focus and the soft keyboard on show when setAutoShowInputMethod(true).
     */
    public EditText getInputView() {
        return null;
    }

    /**
     * Called right after the popup has been shown.
     */
    public void onShow() {
    }

    /**
     * Called after the popup has closed; tells the OnDismissListener.
     */
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    // ------------------------------------------------------------------ views

    /**
     * Inflates a layout with the popup's container as parent, so the root keeps the size and
     * margins its XML gives it.
     */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, container, false);
    }

    public View inflateView(int layoutId) {
        return createPopupById(layoutId);
    }

    public View inflateLayout(int layoutId) {
        return createPopupById(layoutId);
    }

    public View findViewById(int id) {
        // Searches only the popup layout, not the activity, and depends on contentView being set
        // by the constructor.
        return contentView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public View getPopupWindowView() {
        return contentView;
    }

    public View getPopupView() {
        return contentView;
    }

    public Activity getContext() {
        return context;
    }

    // ------------------------------------------------------------------ behaviour

    /**
     * Whether a touch outside the popup's window closes it. The click-to-dismiss view is not
     * affected.
     */
    public void setDismissWhenTouchOutside(boolean dismissWhenTouchOutside) {
        // The constructor turns this on, so outside touches close the popup by default; the proxy
        // still blocks that close while dismissible is false.
        popupWindow.setOutsideTouchable(dismissWhenTouchOutside);
    }

    /**
     * false: only the popup's own code closes it; the back key, the click-to-dismiss view and
     * touches outside do nothing.
     */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        setDismissWhenTouchOutside(dismissible);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAutoShowInputMethod(boolean autoShowInputMethod) {
        this.autoShowInputMethod = autoShowInputMethod;
        // ALWAYS_VISIBLE is or-ed with ADJUST_RESIZE so the resize behaviour is kept. Passing
        // false goes back to resize alone, the constructor's mode.
        popupWindow.setSoftInputMode(autoShowInputMethod
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * The animated view slides up 250 px into place while fading in from 40%.
     */
    public Animator getDefaultShowAnimator() {
        // Returns an empty set when no animated view is found. The base never calls this method; a
        // subclass can return it from getShowAnimator, which runs after the window shows. Worked
        // example: the slide (250 to 0 over 400 ms) and the fade (0.4 to 1 over 375 ms) start
        // together, so the fade ends 25 ms before the slide.
        AnimatorSet set = new AnimatorSet();
        View animaView = findAnimaView();
        if (animaView != null) {
            set.playTogether(
                    ObjectAnimator.ofFloat(animaView, "translationY", 250, 0).setDuration(400),
                    ObjectAnimator.ofFloat(animaView, "alpha", 0.4f, 1).setDuration(375));
        }
        return set;
    }

    // ------------------------------------------------------------------ show and dismiss

    public void showPopupWindow() {
        // A second show while the window is visible does nothing: no animations restart and onShow
        // is not called again.
        if (popupWindow.isShowing()) {
            return;
        }
        exiting = false;
        // Placed at 0,0 with NO_GRAVITY over the activity's decor view, so the full-size window
        // sits exactly over the activity.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // Looked up after the window is shown, so a hook may return a view a subclass assigned
        // after construction.
        View animaView = findAnimaView();
        // The panel is left alone when it is the whole layout or an AdapterView.
        if (animaView != null && animaView != contentView && !(animaView instanceof AdapterView)) {
            // Taps on the panel itself must not fall through to a click-to-dismiss backdrop.
            animaView.setClickable(true);
        }
        // Three independent show effects, all of which may run together: the first non-null view
        // Animation (applied only when there is an animated view), the first non-null of the two
        // show animators, and a background animator. Animators carry their own targets, so they
        // start even without an animated view.
        if (animationEnabled) {
            Animation animation = initShowAnimation();
            if (animation == null) animation = getShowAnimation();
            if (animation == null) animation = createShowAnimation();
            if (animation == null) animation = createAnimation();
            if (animation == null) animation = createInAnimation();
            if (animation != null && animaView != null) {
                animaView.startAnimation(animation);
            }
            Animator animator = getShowAnimator();
            if (animator == null) animator = createEnterAnimator();
            if (animator != null) {
                animator.start();
            }
            Animator backgroundAnimator = createBackgroundAnimator();
            if (backgroundAnimator != null) {
                backgroundAnimator.start();
            }
        }
        // Focus is taken now, and the keyboard is asked for 200 ms later through a post on the
        // field. SHOW_IMPLICIT is a request the system may turn down.
        if (autoShowInputMethod) {
            final EditText input = getInputView();
            if (input != null) {
                input.requestFocus();
                input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        }
        // Runs once the animations have been started, not after they finish.
        onShow();
    }

    public void show() {
        showPopupWindow();
    }

    public void dismiss() {
        dismissPopup();
    }

    /**
     * Plays the exit animator, if any, then closes the window. onDismiss follows the close.
     */
    public void dismissPopup() {
        // A popup that is not showing, or one already playing its exit animator, ignores the call.
        if (!popupWindow.isShowing() || exiting) {
            return;
        }
        Animator exitAnimator = null;
        // The exit hooks are asked anew on every close, so they may build a fresh animator each
        // time.
        if (animationEnabled) {
            exitAnimator = getExitAnimator();
            if (exitAnimator == null) exitAnimator = createOutAnimator();
            if (exitAnimator == null) exitAnimator = createExitAnimator();
        }
        if (exitAnimator == null) {
            // Closes at once; onDismiss still follows, through the window's dismiss listener.
            popupWindow.dismissNow();
            return;
        }
        exiting = true;
        // Animator fires onAnimationEnd after a cancel as well, so a cancelled exit animator still
        // closes the window.
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popupWindow.dismissNow();
            }
        });
        exitAnimator.start();
    }

    /**
     * Tries the five animated-view hooks in order and returns the first non-null view. Null means
     * there is no panel to animate or make clickable.
     */
    private View findAnimaView() {
        View view = getAnimationView();
        if (view == null) view = getAnimaView();
        if (view == null) view = getAnimationLayout();
        if (view == null) view = getAnimateView();
        if (view == null) view = createAnimaView();
        return view;
    }

    /**
     * The window asks for dismiss() on the back key and on outside touches; those go through the
     * popup's own dismiss so the exit animation and dismissPopup overrides run.
     */
    private class PopupWindowProxy extends PopupWindow {

        PopupWindowProxy(View content) {
            super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * The back key and outside touches arrive here. When dismissible is false they are
         * dropped; otherwise they go through the popup's dismiss, so the exit animator and any
         * subclass override of dismiss run.
         */
        @Override
        public void dismiss() {
            if (dismissible) {
                BasePopupWindow.this.dismiss();
            }
        }

        /**
         * Bypasses the override above. It is the only call that really closes the window, and it
         * fires the dismiss listener set in the constructor.
         */
        void dismissNow() {
            super.dismiss();
        }
    }
}
