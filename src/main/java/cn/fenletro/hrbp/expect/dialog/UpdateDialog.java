/*
 * A full-screen dialog fragment that offers an app update. It shows a background image loaded with
 * Glide, an update button that calls back to the caller, a download progress row and an optional
 * row of two tip buttons. Callers start it through showUpdate, which stores the force flag, image
 * URL and listener before show, because onCreateView reads them when the view is built. When the
 * update is forced, a tap on the background does not dismiss the dialog and the back key is
 * swallowed. hideProgress, showProgress and setButtonListeners use views found in onCreateView, so
 * they work only after the view exists.
 */
package cn.fenletro.hrbp.expect.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.ProgressView;

import com.bumptech.glide.Glide;

public class UpdateDialog extends DialogFragment {
    private View rootView;
    private RelativeLayout backgroundLayout;
    private TextView updateButton;
    private ImageView backgroundImage;
    private LinearLayout progressLayout;
    private ProgressView progressView;
    private ViewGroup tipLayout;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Set by showUpdate before show, then read in onCreateView and in the click and key handlers.
     */
    private String imageUrl;
    private boolean forceUpdate;
    private OnUpdateClickListener updateListener;

    public interface OnUpdateClickListener {
        public void onUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title bar and the app's DialogStyle theme; setStyle has to run here, before the
        // dialog is created.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_update, container, false);

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bg);
        // Only an update that is not forced lets a tap on the background area close the dialog.
        if (!forceUpdate) {
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateDialog.this.dismiss();
                }
            });
        }

        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        Glide.with(backgroundImage.getContext()).load(imageUrl).into(backgroundImage);
        updateButton = (TextView) rootView.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the update button does nothing.
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
            }
        });

        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        // The progress row stays hidden until showProgress is called.
        progressLayout.setVisibility(View.GONE);
        progressView = (ProgressView) rootView.findViewById(R.id.pv_download);

        // In a DialogFragment the dialog already exists when onCreateView runs, so the key
        // listener and the window settings can be applied here.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so a forced update cannot be closed with
                // it. Any other key, and every key when the update is not forced, falls through to
                // default handling.
                if (forceUpdate && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });

        tipLayout = (ViewGroup) rootView.findViewById(R.id.ll_tip);
        leftButton = (TextView) rootView.findViewById(R.id.btn_left);
        rightButton = (TextView) rootView.findViewById(R.id.btn_right);

        Window window = this.getDialog().getWindow();
        // A transparent background and zero decor padding let the layout's own background fill the
        // window. The window is stretched to match the parent, with bottom gravity.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return rootView;
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    public void showProgress(int percent) {
        progressLayout.setVisibility(View.VISIBLE);
        // The label and the bar get the same number; for example, percent 42 shows "42%" with
        // progress 42. The value is passed on as given.
        progressView.setProgress(percent + "%", percent);
    }

    /**
     * Reveals the tip row. Each button runs its own listener, if one was given, and then hides the
     * row again, so the row appears once per call.
     */
    public void setButtonListeners(final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        tipLayout.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                }

                tipLayout.setVisibility(View.GONE);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(v);
                }

                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The fields are assigned before show because the view reads them when it is created. The
     * fragment is added under the tag "dialog".
     */
    public void showUpdate(FragmentManager manager, boolean force, String imageUrl, OnUpdateClickListener listener) {
        this.forceUpdate = force;
        this.imageUrl = imageUrl;
        this.updateListener = listener;
        this.show(manager, "dialog");
    }
}
