/**
 * Stand-in for RongCloud IMKit's DefaultExtensionModule: the kit's own plugins, image and file,
 * plus location when the app has set a LocationProvider.
 */
package io.rong.imkit;

import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ImagePlugin());
        if (RongContext.getInstance().getLocationProvider() != null) {
            plugins.add(new DefaultLocationPlugin());
        }
        plugins.add(new FilePlugin());
        return plugins;
    }
}
