/*
 * Reuses the SDK's speech recognition plugin unchanged except for its panel entry, which gets the
 * app's voice icon and the fixed title 语音聊天.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.fenletro.hrbp.R;

import io.rong.recognizer.RecognizePlugin;

public class RecognizePluginEx extends RecognizePlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.mipmap.send_icon_voice);
    }

    @Override
    public String obtainTitle(Context context) {
        return "语音聊天";
    }
}
