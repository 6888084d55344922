/*
 * Keeps the library image plugin's behaviour but gives it the app's own photo icon and the title
 * 照片.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.fenletro.hrbp.R;

import io.rong.imkit.plugin.ImagePlugin;

public class ImagePluginEx extends ImagePlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.send_icon_pic);
    }

    @Override
    public String obtainTitle(Context context) {
        return "照片";
    }
}
