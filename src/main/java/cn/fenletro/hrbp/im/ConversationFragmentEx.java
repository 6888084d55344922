/*
 * Extends the Rong conversation fragment so that the plugin at position 1 of the extension panel
 * acts as the voice input toggle. onCreateView caches the extension and its rc_voice_toggle
 * button, which onPluginClicked needs. Other plugin positions and voice touches go to the base
 * class.
 */
package cn.fenletro.hrbp.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;

public class ConversationFragmentEx extends ConversationFragment {

    private RongExtension extension;
    private ImageView voiceToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        extension = (RongExtension) view.findViewById(R.id.rc_extension);
        voiceToggle = (ImageView) extension.findViewById(R.id.rc_voice_toggle);
        return view;
    }

    @Override
    public void onPluginClicked(IPluginModule iPluginModule, int position) {
        switch (position) {
            case 1:
                // Simulates a tap on the cached toggle, which is set only once onCreateView has
                // run.
                voiceToggle.callOnClick();
                break;
            default:
                super.onPluginClicked(iPluginModule, position);
        }
    }

    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
        super.onVoiceInputToggleTouch(v, event);
    }
}
