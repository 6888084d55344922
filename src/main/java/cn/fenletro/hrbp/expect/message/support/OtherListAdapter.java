/*
 * Binds generic messages into rows made of a title, a time, an optional image and content. The
 * caller sets listType through setListType; when listType is 5, messages of type birth, join and
 * archives show their full content. All other messages are limited to three lines. Padding and
 * divider visibility switch on whether the image string is empty.
 */
package cn.fenletro.hrbp.expect.message.support;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.BaseMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class OtherListAdapter extends LsBaseRecyclerViewAdapter<BaseMessage.Message> {

    /**
     * Stays 0 until setListType is called; only the value 5 changes binding.
     */
    private int listType;

    public void setListType(int listType) {
        this.listType = listType;
    }

    public OtherListAdapter(RecyclerView recyclerView, Collection<BaseMessage.Message> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_other_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, BaseMessage.Message message, int position, boolean isClicked) {
        // The top spacer is shown only on the first row.
        holder.getView(R.id.v_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_time, message.getTime());
        holder.setText(R.id.tv_title, message.getTitle());
        holder.setImageUrl(R.id.iv_img, message.getImage());
        // hasImg is true when the image string is empty; in that case the image view is hidden and
        // the divider is shown.
        boolean hasImg = TextUtils.isEmpty(message.getImage());
        holder.getView(R.id.iv_img).setVisibility(hasImg ? View.GONE : View.VISIBLE);
        holder.getView(R.id.v_divider).setVisibility(hasImg ? View.VISIBLE : View.GONE);

        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        tvContent.setText(message.getContent());
        tvContent.setVisibility(!TextUtils.isEmpty(message.getContent()) ? View.VISIBLE : View.GONE);
        // The three-line limit and ellipsis are reapplied on every bind, so a reused row that was
        // expanded for an earlier message shrinks back.
        tvContent.setMaxLines(3);
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        // birth and join fall through to archives, so all three types get unlimited lines and no
        // ellipsis.
        if (listType == 5)
        {
            switch (message.getType()) {
                case "birth":

                case "join":

                case "archives":
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                    tvContent.setEllipsize(null);
                    break;
            }
        }

        Resources res = AppContext.getInstance().getResources();
        // Left and right padding is always space_24px. With an empty image string, top and bottom
        // are also space_24px; otherwise the top is space_16px and the bottom is space_30px.
        tvContent.setPadding(res.getDimensionPixelSize(R.dimen.space_24px)
                , hasImg ? res.getDimensionPixelSize(R.dimen.space_24px) : res.getDimensionPixelSize(R.dimen.space_16px)
                , res.getDimensionPixelSize(R.dimen.space_24px)
                , hasImg ? res.getDimensionPixelSize(R.dimen.space_24px) : res.getDimensionPixelSize(R.dimen.space_30px));

    }
}
