/**
 * Stand-in for RongCloud IMKit's RongContext: holds the kit's item templates (message providers
 * by content type, conversation providers by conversation type name) and the app's behaviour
 * listeners and location provider. The kit's own Text/Image/File/Location providers are
 * registered from the start; RongIM.registerMessageTemplate replaces them.
 */
package io.rong.imkit;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.DefaultConversationProvider;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.LocationMessageItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

public class RongContext {

    private static RongContext instance;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<String, IContainerItemProvider> conversationTemplates = new HashMap<>();
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private RongIM.LocationProvider locationProvider;

    public static synchronized RongContext getInstance() {
        if (instance == null) {
            instance = new RongContext();
        }
        return instance;
    }

    private RongContext() {
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new ImageMessageItemProvider());
        registerMessageTemplate(new FileMessageItemProvider());
        registerMessageTemplate(new LocationMessageItemProvider());
        // Every conversation type shares this one provider here, whereas IMKit registers a
        // separate provider for each type, such as private, group and system conversations.
        DefaultConversationProvider conversationProvider = new DefaultConversationProvider();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            conversationTemplates.put(type.getName(), conversationProvider);
        }
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    /** The provider for the content's class, or null when none is registered. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    /** The provider for a conversation type name (ConversationType.getName()), or null. */
    public IContainerItemProvider getConversationTemplate(String typeName) {
        return conversationTemplates.get(typeName);
    }

    public ConversationProviderTag getConversationProviderTag(String typeName) {
        IContainerItemProvider provider = conversationTemplates.get(typeName);
        return provider == null ? null : provider.getClass().getAnnotation(ConversationProviderTag.class);
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(RongIM.LocationProvider provider) {
        locationProvider = provider;
    }
}
