/**
 * Stand-in for RongCloud's RecognizePlugin (speech to text in the input box). The speech
 * recogniser is a service that is not rebuilt here, so a click recognises nothing.
 */
package io.rong.recognizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class RecognizePlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(android.R.drawable.ic_btn_speak_now);
    }

    @Override
    public String obtainTitle(Context context) {
        return "语音输入";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // No recogniser: nothing is heard, so no text is put into the input box.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
