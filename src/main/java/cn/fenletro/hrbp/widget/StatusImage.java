/*
 * Picks the drawable for the current status from a map the caller supplies. Both setters store
 * their value and call refresh, which clears the image when either value is missing.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Map;

/**
 * ImageView that shows one image per status string: the resource map says which image goes with
 * which status (for example gender "1" and "2", or "true"/"false" for an arrow). A status with no
 * entry shows nothing. The map and the status may be set in either order.
 */
public class StatusImage extends AppCompatImageView {

    private Map<String, Integer> resourceMap;
    private String status;

    public StatusImage(Context context) {
        super(context);
    }

    public StatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResourceMap(Map<String, Integer> resourceMap) {
        this.resourceMap = resourceMap;
        refresh();
    }

    public void setStatus(String status) {
        this.status = status;
        refresh();
    }

    /**
     * Same as setStatus, for maps keyed by gender values.
     */
    public void setGender(String gender) {
        setStatus(gender);
    }

    private void refresh() {
        // A status missing from the map also gives null. With only "1" mapped, status "2" clears
        // the image instead of leaving the previous one.
        Integer resId = (resourceMap == null || status == null) ? null : resourceMap.get(status);
        if (resId != null) {
            setImageResource(resId);
        } else {
            setImageDrawable(null);
        }
    }
}
