/** Stand-in for RongCloud IMKit's IPluginModule: one entry of a conversation's plugin panel. */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** The entry was clicked in the panel of the conversation shown by currentFragment. */
    void onClick(Fragment currentFragment, RongExtension extension);

    /** The result of an activity started with RongExtension.startActivityForPluginResult. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
