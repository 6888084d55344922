/*
 * Keeps the library file plugin's behaviour and replaces only its icon with the app's send-file
 * image.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.fenletro.hrbp.R;

import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

public class FilePluginEx extends FilePlugin {

    private boolean enabled = true;
    private String targetId;//会话id
    private Conversation.ConversationType conversationType;//会话类型

    @Override
    public Drawable obtainDrawable(Context context) {
        // This override changes only the icon, so the plugin's title and click handling come from
        // FilePlugin.
        return context.getResources().getDrawable(R.mipmap.send_icon_file);
    }

}
