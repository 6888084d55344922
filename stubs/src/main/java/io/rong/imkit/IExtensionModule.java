/** Stand-in for RongCloud IMKit's IExtensionModule: a module that supplies the plugins of a conversation's input panel. */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * IMKit's interface also has init, connect and emoticon methods; this one only supplies plugins.
 */
public interface IExtensionModule {
    /** The plugins shown, in this order, in the panel of a conversation of this type. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
