/*
 * Replaces the library's location message provider so a long press shows this class's own options
 * popup. The popup lists the registered long-click actions for the pressed message in descending
 * priority, then an added forward item. The forward item passes the pressed location message to
 * the contact chooser for forwarding. If the chosen action's listener returns false, the inherited
 * onItemLongClickAction gets the press instead. Unlike the other two providers, its ProviderTag
 * does not set showProgress.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.view.View;

import cn.fenletro.hrbp.im.choose.single.ContactHomeSingleChooseFragment;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.LocationMessageItemProvider;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ProviderTag(messageContent = LocationMessage.class, showReadState = true)
public class LocationMessageItemProviderEx extends LocationMessageItemProvider {
    @Override
    public void onItemLongClick(View view, int position, final LocationMessage content, final UIMessage message) {
        showLongClickMenu(view, position, content, message);
    }


    public void showLongClickMenu(final View view, final int position, final LocationMessage locationMessage, final UIMessage uiMessage) {
        final List<MessageItemLongClickAction> messageItemLongClickActions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(uiMessage);
        // The comparator returns o2 minus o1, so higher priorities sort first. For example,
        // priorities 2, 7 and 4 become 7, 4, 2.
        Collections.sort(messageItemLongClickActions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction o1, MessageItemLongClickAction o2) {
                return o2.priority - o1.priority;
            }
        });

        // The forward action is appended after the sort, so it is always the final option shown.
        messageItemLongClickActions.add(new MessageItemLongClickAction.Builder()
                .title("转发消息")
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        // Hands over the locationMessage captured for this long press. The true
                        // return tells the caller not to run the fallback.
                        ContactHomeSingleChooseFragment.startForForward(context, locationMessage);
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {

                    @Override
                    public boolean filter(UIMessage data) {

                        MessageContent mc = data.getContent();

                        // Each instanceof check runs because | does not short-circuit. The result
                        // is true for text, image, voice, location, file, VacateMessage and
                        // ContactMessage contents.
                        boolean show = mc instanceof TextMessage | mc instanceof ImageMessage | mc instanceof VoiceMessage | mc instanceof LocationMessage | mc instanceof FileMessage | mc instanceof VacateMessage;

                        show = show | mc instanceof ContactMessage;
                        return show;
                    }

                })
                .build());


        // Titles follow the list order one to one, so the dialog's which index picks the matching
        // action.
        final List<String> titles = new ArrayList<>();
        for (MessageItemLongClickAction action : messageItemLongClickActions) {
            titles.add(action.title);
        }
        OptionsPopupDialog.newInstance(view.getContext(), titles.toArray(new String[titles.size()])).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // When the selected listener returns false, the base class's onItemLongClickAction
                // handles the press.
                if (!messageItemLongClickActions.get(which).listener.onMessageItemLongClick(view.getContext(), uiMessage))
                    LocationMessageItemProviderEx.this.onItemLongClickAction(view, position, uiMessage);
            }
        }).show();
    }
}
