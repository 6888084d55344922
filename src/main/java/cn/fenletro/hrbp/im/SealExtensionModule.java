/*
 * Builds a new plugin list on every call and ignores the conversation type, so every kind of chat
 * gets the same panel. The list order is the order in which the plugins are handed to the kit.
 */
package cn.fenletro.hrbp.im;

import cn.fenletro.hrbp.im.message.CameraPlugin;
import cn.fenletro.hrbp.im.message.ContactPlugin;
import cn.fenletro.hrbp.im.message.FilePluginEx;
import cn.fenletro.hrbp.im.message.ImagePluginEx;
import cn.fenletro.hrbp.im.message.LocationPluginEx;
import cn.fenletro.hrbp.im.message.RecognizePluginEx;
import cn.fenletro.hrbp.im.message.VacatePlugin;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins of the chat input panel, used in place of the kit's default module (see
 * SealAppContext.registerMessageProviders): image, camera, location (when a LocationProvider is
 * set), file, voice input, personal card and leave form.
 */
public class SealExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ImagePluginEx());
        plugins.add(new CameraPlugin());
        // The provider is checked on each call, so a provider set after start is picked up by the
        // next panel built, and without one the location plugin is left out.
        if (RongContext.getInstance().getLocationProvider() != null) {
            plugins.add(new LocationPluginEx());
        }
        plugins.add(new FilePluginEx());
        plugins.add(new RecognizePluginEx());
        plugins.add(new ContactPlugin());
        plugins.add(new VacatePlugin());
        return plugins;
    }
}
