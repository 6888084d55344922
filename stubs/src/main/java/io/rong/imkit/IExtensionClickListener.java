/** Stand-in for RongCloud IMKit's IExtensionClickListener: what RongExtension's input bar and plugin panel report to the conversation screen. */
package io.rong.imkit;

import android.view.MotionEvent;
import android.view.View;

import io.rong.imkit.plugin.IPluginModule;

/**
 * RongCloud's interface declares more callbacks for the input bar; only these three exist here and
 * are reported.
 */
public interface IExtensionClickListener {
    /** The send button, with the text typed. */
    void onSendToggleClick(View v, String text);

    /** A plugin of the panel, with its position there. */
    void onPluginClicked(IPluginModule pluginModule, int position);

    /** A touch on the hold-to-talk button of the voice input. */
    void onVoiceInputToggleTouch(View v, MotionEvent event);
}
