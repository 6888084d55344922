/**
 * Stand-in for RongCloud IMKit's RongExtension: the input area under a conversation. An input bar
 * (voice toggle, text box or hold-to-talk button, send button, "+" for the plugin panel) and the
 * panel of the plugins that the registered extension modules supply. Clicks go to the
 * conversation screen (IExtensionClickListener); a plugin's activity result comes back to the
 * plugin that started it.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {

    private final SparseArray<IPluginModule> pluginRequests = new SparseArray<>();
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final EditText input;
    private final TextView voiceInput;
    private final HorizontalScrollView pluginBoard;
    private final LinearLayout pluginPanel;
    private Fragment fragment;
    private IExtensionClickListener extensionClickListener;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getId() == View.NO_ID) {
            setId(idNamed(context, "rc_extension"));
        }

        // The bar has no emoticon button or emoticon board, which IMKit's RongExtension has.
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView voiceToggle = new ImageView(context);
        voiceToggle.setId(idNamed(context, "rc_voice_toggle"));
        voiceToggle.setImageResource(android.R.drawable.ic_btn_speak_now);
        input = new EditText(context);
        voiceInput = new TextView(context);
        voiceInput.setText("按住 说话");
        voiceInput.setGravity(Gravity.CENTER);
        voiceInput.setVisibility(GONE);
        Button send = new Button(context);
        send.setText("发送");
        ImageView pluginToggle = new ImageView(context);
        pluginToggle.setImageResource(android.R.drawable.ic_input_add);
        bar.addView(voiceToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(voiceInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(pluginToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        pluginBoard = new HorizontalScrollView(context);
        pluginPanel = new LinearLayout(context);
        pluginPanel.setOrientation(HORIZONTAL);
        pluginBoard.addView(pluginPanel);
        pluginBoard.setVisibility(GONE);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(pluginBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The voice toggle swaps the text box for the hold-to-talk button and back.
        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voice = voiceInput.getVisibility() != VISIBLE;
                voiceInput.setVisibility(voice ? VISIBLE : GONE);
                input.setVisibility(voice ? GONE : VISIBLE);
            }
        });
        voiceInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (extensionClickListener != null) {
                    extensionClickListener.onVoiceInputToggleTouch(v, event);
                }
                return true;
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                input.setText("");
                if (extensionClickListener != null) {
                    extensionClickListener.onSendToggleClick(v, text);
                }
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginBoard.setVisibility(pluginBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    /** The app's id of that name (the kit's ids are merged into the app's R), or a fresh one. */
    private static int idNamed(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        extensionClickListener = listener;
    }

    /** Sets the conversation and fills the plugin panel from the registered extension modules, in their order. */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        plugins.clear();
        pluginPanel.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modulePlugins = module.getPluginModules(conversationType);
            if (modulePlugins != null) {
                plugins.addAll(modulePlugins);
            }
        }
        Context context = getContext();
        for (int i = 0; i < plugins.size(); i++) {
            final IPluginModule plugin = plugins.get(i);
            final int position = i;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(plugin.obtainDrawable(context));
            TextView title = new TextView(context);
            title.setText(plugin.obtainTitle(context));
            item.addView(icon);
            item.addView(title);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (extensionClickListener != null) {
                        extensionClickListener.onPluginClicked(plugin, position);
                    }
                }
            });
            pluginPanel.addView(item);
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Starts the activity from the conversation screen; its result goes to this plugin's onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule pluginModule) {
        // IMKit rejects request codes of 256 and above and packs the plugin's position into the
        // code it starts the activity with; here the code goes out unchanged, and only this map
        // links it back to the plugin.
        pluginRequests.put(requestCode, pluginModule);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Hands an activity result to the plugin that started it; other results are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pluginRequests.get(requestCode);
        if (plugin != null) {
            pluginRequests.remove(requestCode);
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
