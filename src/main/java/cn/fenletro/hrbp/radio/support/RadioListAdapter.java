/*
 * Binds radio messages to the message list rows, adding a shortened title, the creator, content,
 * time, a reply-status badge and an unread dot to what the base MessageBaseAdapter binds. All rows
 * use the same item_radio_list layout.
 */
package cn.fenletro.hrbp.radio.support;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.radio.RadioList;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

public class RadioListAdapter extends MessageBaseAdapter<RadioList.Radio> {

    /**
     * 构造
     */
    public RadioListAdapter(RecyclerView recyclerView, Collection<RadioList.Radio> datas) {
        super(recyclerView, datas);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, RadioList.Radio item, int position, boolean isScrolling) {
        super.convert(holder, item, position, isScrolling);

        // The first row has no divider above it.
        holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        String title = item.getRadio_title();
        // A title of 10 or more characters is cut to its first 10 and "..." is added. A
        // 12-character title shows 10 characters plus "...", and a title of exactly 10 characters
        // gets "..." without losing any text. Null or empty titles are passed through unchanged.
        if (!TextUtils.isEmpty(title) && title.length() >= 10) {
            holder.setText(R.id.tv_title, title.substring(0, 10) + "...");
        } else {
            holder.setText(R.id.tv_title, title);
        }
        holder.setText(R.id.tv_create_name, item.getCreated_name());
        holder.setText(R.id.tv_content, item.getRadio_content());
        holder.setText(R.id.tv_create_time, item.getCreated_at());
        TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        // The badge appears only when the radio expects replies. The creator always sees the gray
        // "需回复" label. Other users see a gray "已回复" once they have replied and a red "未回复" until
        // then.
        tv_status.setVisibility(item.isComment() ? View.VISIBLE : View.GONE);
        if (item.isComment()) {
            if (item.isCreator()) {
                tv_status.setText("需回复");
                tv_status.setBackgroundResource(R.drawable.bg_light_gray_circle);
            } else {
                tv_status.setText(item.isCommented() ? "已回复" : "未回复");
                tv_status.setBackgroundResource(item.isCommented() ? R.drawable.bg_light_gray_circle : R.drawable.bg_red_circle);
            }
        }

        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
        holder.getView(R.id.ctiv_tip).setVisibility(item.isReaded() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_radio_list;
    }

}
