/*
 * Subclasses the IM kit's ConversationListAdapter, passing the context through and adding no
 * behaviour of its own.
 */
package cn.fenletro.hrbp.expect.message.support;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class ConversationListAdapterEx extends ConversationListAdapter {
    /**
     * Constructor
     *
     * @param context Context.
     */
    public ConversationListAdapterEx(Context context) {
        super(context);
    }


}
