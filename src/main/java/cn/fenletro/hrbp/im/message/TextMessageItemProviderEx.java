/*
 * Text message rendering stays with the SDK's TextMessageItemProvider, and only the long-press
 * menu changes. Because this class extends the SDK's text provider rather than MessageProviderEx,
 * the menu logic is repeated here. showLongClickMenu collects the registered actions for the
 * message, sorts them by descending priority, appends a forward entry, and shows an options popup.
 * The index the user selects maps back into that same action list.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.view.View;

import cn.fenletro.hrbp.im.choose.single.ContactHomeSingleChooseFragment;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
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

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageItemProviderEx extends TextMessageItemProvider {

    /**
     * The cast holds because the ProviderTag registers this provider for TextMessage content only.
     */
    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        showLongClickMenu(view, position, (TextMessage) content, message);
    }


    public void showLongClickMenu(
            final View view,
            final int position,
            final TextMessage content,
            final UIMessage message) {

        final List<MessageItemLongClickAction> actions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        // Sorts in place with the highest priority first: for priorities 2 and 7, rhs minus lhs
        // puts 7 before 2.
        Collections.sort(actions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                return rhs.priority - lhs.priority;
            }
        });
        // The forward entry is appended after the sort, so it always appears last. It forwards the
        // captured TextMessage and returns true, so no fallback runs.
        actions.add(new MessageItemLongClickAction.Builder().title("转发消息").actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(Context context, UIMessage message) {
                ContactHomeSingleChooseFragment.startForward(context, content);
                return true;
            }
        }).showFilter(new MessageItemLongClickAction.Filter() {
            @Override
            public boolean filter(UIMessage message) {
                // Accepts text, image, voice, location, file, VacateMessage and ContactMessage
                // content; | evaluates every instanceof test but gives the same result as ||.
                MessageContent content = message.getContent();
                return (content instanceof TextMessage)
                        | (content instanceof ImageMessage)
                        | (content instanceof VoiceMessage)
                        | (content instanceof LocationMessage)
                        | (content instanceof FileMessage)
                        | (content instanceof VacateMessage)
                        | (content instanceof ContactMessage);
            }
        }).build());

        // Titles are copied in list order, so the popup index lines up with actions.get(which).
        String[] items = new String[actions.size()];
        List<String> showItems = new ArrayList<>();
        for (MessageItemLongClickAction item : actions) {
            showItems.add(item.title);
        }
        showItems.toArray(items);
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // A listener that returns false falls back to the provider's onItemLongClickAction
                // for the same view, position and message.
                if (!actions.get(which).listener.onMessageItemLongClick(view.getContext(), message)) {
                    onItemLongClickAction(view, position, message);
                }
            }
        }).show();
    }
}
