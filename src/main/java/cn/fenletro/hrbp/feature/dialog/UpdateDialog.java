/*
 * Shows an update prompt anchored to the bottom and filling the screen, built as a DialogFragment,
 * with update and ignore buttons, a download progress bar and a two-button tip panel. showUpdate
 * stores the force flag, image URL, text and listener, then shows the fragment. onCreateView reads
 * those fields, so they must be set before the view is built. A forced update hides ignore, drops
 * dismissal on tapping rl_bg and swallows the back key. After showing, the caller switches between
 * the button row and the progress bar with showOperation and updateProgress, and can open the tip
 * panel with showTip.
 */
package cn.fenletro.hrbp.feature.dialog;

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
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.widget.ProgressView;

public class UpdateDialog extends DialogFragment {

    public interface OnUpdateClickListener {
        void onUpdate();

        void onIgnore();
    }

    private View rootView;
    private RelativeLayout backgroundLayout;
    private ImageView backgroundImage;
    private TextView contentText;
    private LinearLayout operationLayout;
    private TextView ignoreButton;
    private TextView updateButton;
    private LinearLayout progressLayout;
    private ProgressView progressView;
    private ViewGroup tipLayout;
    private TextView leftButton;
    private TextView rightButton;

    private boolean forceUpdate;
    private String imageUrl;
    private String content;
    private OnUpdateClickListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate because DialogFragment applies it when it creates the
        // dialog, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_update, container, false);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bg);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        operationLayout = (LinearLayout) rootView.findViewById(R.id.ll_operation);
        ignoreButton = (TextView) rootView.findViewById(R.id.btn_ignore);
        updateButton = (TextView) rootView.findViewById(R.id.btn_update);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        progressView = (ProgressView) rootView.findViewById(R.id.pv_download);
        tipLayout = (ViewGroup) rootView.findViewById(R.id.ll_tip);
        leftButton = (TextView) rootView.findViewById(R.id.btn_left);
        rightButton = (TextView) rootView.findViewById(R.id.btn_right);
        // Only a non-forced update closes when rl_bg is tapped.
        if (!forceUpdate) {
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        ImageUtils.showImageWithSignature(
                backgroundImage.getContext(),
                imageUrl,
                true,
                false,
                false,
                R.drawable.bg_update_top,
                null,
                backgroundImage
        );
        contentText.setText(content);
        // Ignore is hidden when the update is forced, so only update can be chosen.
        ignoreButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        // Both buttons only report to the listener; neither one dismisses the dialog, so the
        // caller decides what closes it.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIgnore();
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });
        // Progress starts hidden; updateProgress reveals it and hides the button row.
        progressLayout.setVisibility(View.GONE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the event, so the back key is blocked only for a forced
                // update; otherwise the dialog's normal back handling runs.
                return forceUpdate && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        // The window is made transparent, given no padding and stretched to full width and height
        // with bottom gravity, so the inflated layout draws the whole screen.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return rootView;
    }

    public void showOperation() {
        // Each public updater returns quietly if onCreateView has not run yet, so calling one too
        // early does nothing rather than failing.
        if (operationLayout == null || progressLayout == null) {
            return;
        }
        operationLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    public void updateProgress(int progress) {
        if (operationLayout == null || progressLayout == null || progressView == null) {
            return;
        }
        operationLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The text and the bar come from the same value, e.g. 42 shows 42% with the bar at 42.
        progressView.setProgress(progress + "%", progress);
    }

    /**
     * Each tip button runs its listener, which may be null, then hides the tip panel again;
     * calling showTip again replaces both handlers.
     */
    public void showTip(final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        if (tipLayout == null || leftButton == null || rightButton == null) {
            return;
        }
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

    public void showUpdate(FragmentManager manager, boolean forceUpdate, String imageUrl, String content, OnUpdateClickListener listener) {
        this.forceUpdate = forceUpdate;
        this.imageUrl = imageUrl;
        this.content = content;
        this.listener = listener;
        // The fields are filled before show so that onCreateView, which runs later, sees them; the
        // fragment is added under the tag dialog.
        show(manager, "dialog");
    }
}
