/**
 * Stand-in for RongCloud IMKit's DefaultLocationPlugin: asks the app's LocationProvider for a
 * location and sends what it answers as a LocationMessage.
 */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public class DefaultLocationPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_menu_mylocation);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        RongIM.LocationProvider provider = RongContext.getInstance().getLocationProvider();
        if (provider == null) {
            return;
        }
        final Conversation.ConversationType conversationType = extension.getConversationType();
        final String targetId = extension.getTargetId();
        provider.onStartLocation(currentFragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, message), null, null, null);
            }

            @Override
            public void onFailure(String msg) {
                RLog.e("DefaultLocationPlugin", "location failed: " + msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location comes through the provider's callback, not an activity result.
    }
}
