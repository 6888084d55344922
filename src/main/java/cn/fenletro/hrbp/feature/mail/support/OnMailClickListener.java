/*
 * Receives row events from the mail list and search adapters. Every callback has an empty default
 * body, so a subclass overrides only the events it handles and the rest are ignored.
 */
package cn.fenletro.hrbp.feature.mail.support;

import cn.fenletro.hrbp.bean.mail.MailList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

public abstract class OnMailClickListener {

    public void onItemClick(MailList.MailItem item) {

    }

    public void onDelete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position) {

    }

    public void onAvatarClick(MailList.MailItem item) {

    }

    public void onCreateTodo(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position){

    }

    public void onEditRemind(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position){

    }

    public void onMarkComplete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position){

    }

}
