/*
 * A popup with a title and a content line that, on Lollipop and later, plays a circular reveal
 * centred on its anchor view. The constructor inflates the layout, sets wrap-content size, focus,
 * outside-touch handling and a transparent background, then binds the two text views. setContent
 * relies on that binding, so it only works after construction. The override of a(...) runs
 * super.a(...) first and only then schedules the reveal.
 */
package cn.fenletro.hrbp.feature.home.salary;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

public class AttendanceApprovalRoutePopup extends RelativePopupWindow {
    private TextView titleView;
    private TextView contentView;

    public AttendanceApprovalRoutePopup(Context context) {
        super();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_attendance_route, null);

        setContentView(popupView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        // Setting a background drawable lets outside touches dismiss the popup on older platform
        // versions; a fully transparent colour keeps it invisible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Turning off the window animation leaves the circular reveal as the only entry
            // effect. Below Lollipop the default style stays.
            setAnimationStyle(0);
        }

        initViews(popupView);
    }

    protected void initViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_title);
        contentView = (TextView) root.findViewById(R.id.tv_content);
    }

    public void setContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }

    @Override
    public void a(@NonNull View anchor, int x, int y, int xOffset, int yOffset) {
        super.a(anchor, x, y, xOffset, yOffset);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealFromAnchor(anchor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealFromAnchor(@NonNull final View anchor) {
        final View popupView = getContentView();
        // Posting defers the work until the popup view has been attached and laid out, so
        // getLocationOnScreen returns real positions.
        popupView.post(new Runnable() {
            @Override
            public void run() {
                final int[] popupCoords = new int[2];
                final int[] anchorCoords = new int[2];
                popupView.getLocationOnScreen(popupCoords);
                anchor.getLocationOnScreen(anchorCoords);
                // These are the anchor's centre in the popup's own coordinates. For example, an
                // anchor at screen x 300 with width 100 and a popup at x 250 gives centerX = 300 -
                // 250 + 50 = 100.
                final int
                        centerX = anchorCoords[0] - popupCoords[0] + anchor.getWidth() / 2,
                        centerY = anchorCoords[1] - popupCoords[1] + anchor.getHeight() / 2;

                popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                // Each value is the distance from the centre to the farther edge. With a measured
                // width of 400 and centerX 100, resultX = max(100, 300) = 300.
                final int
                        resultX = Math.max(centerX, popupView.getMeasuredWidth() - centerX),
                        resultY = Math.max(centerY, popupView.getMeasuredHeight() - centerY);

                // hypot gives the distance to the farthest corner, so the circle ends up covering
                // the whole popup. For example, resultX 300 and resultY 400 give a radius of 500.
                final float finalRadius = (float) Math.hypot(resultX, resultY);
                Animator anim = ViewAnimationUtils.createCircularReveal(
                        popupView, centerX, centerY, 0, finalRadius
                );
                anim.setDuration(500);
                anim.start();
            }
        });
    }
}
