/**
 * Stand-in for RongCloud IMKit's AsyncImageView: a portrait image. A local image (file, content
 * or android.resource uri) is shown; for no url or a remote one (no image loading here) the
 * default resource is shown.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String imageUrl, int defaultResId) {
        if (imageUrl != null) {
            Uri uri = Uri.parse(imageUrl);
            String scheme = uri.getScheme();
            if ("file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
                setImageURI(uri);
                return;
            }
        }
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
    }
}
