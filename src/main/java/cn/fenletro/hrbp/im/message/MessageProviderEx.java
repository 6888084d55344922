/*
 * Base class for message item providers that replaces the SDK's long-press handling with its own
 * menu, which ends in a forward entry. onItemLongClick gets the registered long-press actions for
 * the message, sorts them by priority, appends the forward action, and shows their titles in an
 * options popup. The chosen index is looked up in that same list, so titles and actions must stay
 * in one order. Subclasses such as VacateMessageItemProvider supply the rendering and inherit this
 * menu.
 */
package cn.fenletro.hrbp.im.message;

import android.content.Context;
import android.view.View;

import cn.fenletro.hrbp.im.choose.single.ContactHomeSingleChooseFragment;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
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

public abstract class MessageProviderEx<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {
    @Override
    public void onItemLongClick(final View view, final int position, final T content, final UIMessage message) {
        // 添加转发消息

        final List<MessageItemLongClickAction> actions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        // Sorts in place with the highest priority first: rhs minus lhs is negative when lhs is
        // larger, so priorities 1 and 5 end up as 5, 1.
        Collections.sort(actions, new Comparator<MessageItemLongClickAction>() {
            @Override
            public int compare(MessageItemLongClickAction lhs, MessageItemLongClickAction rhs) {
                return rhs.priority - lhs.priority;
            }
        });
        // The forward entry is added after sorting, so it is always the last menu item. Its
        // listener returns true, which marks the click as handled and skips the fallback below.
        actions.add(new MessageItemLongClickAction.Builder().title("转发消息").actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(Context context, UIMessage message) {
                ContactHomeSingleChooseFragment.startForward(context, content);
                return true;
            }
        }).showFilter(new MessageItemLongClickAction.Filter() {
            @Override
            public boolean filter(UIMessage message) {
                // Returns true when the content is any one of the seven listed types; the
                // non-short-circuit | evaluates every test but gives the same result as ||.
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

        // Titles are copied in list order, so popup index which matches actions.get(which).
        String[] items = new String[actions.size()];
        List<String> showItems = new ArrayList<>();
        for (MessageItemLongClickAction item : actions) {
            showItems.add(item.title);
        }
        showItems.toArray(items);
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // A listener that returns false hands the click to onItemLongClickAction for the
                // same view, position and message.
                if (!actions.get(which).listener.onMessageItemLongClick(view.getContext(), message)) {
                    onItemLongClickAction(view, position, message);
                }
            }
        }).show();

    }
}
