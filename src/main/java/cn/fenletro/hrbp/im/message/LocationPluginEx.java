/*
 * Keeps the SDK's default location plugin behaviour and changes only its extension-panel icon,
 * which becomes the app's send_icon_address drawable.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.fenletro.hrbp.R;

import io.rong.imkit.plugin.DefaultLocationPlugin;

public class LocationPluginEx extends DefaultLocationPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.send_icon_address);
    }
}
