/*
 * Binds message cards in a RecyclerView. Each card shows a time, a title, an optional image and
 * optional body text. The image height is derived from a width captured once at construction. Text
 * limits and padding depend on whether an image is present and on the category set through
 * setClassType. Call setClassType before rows are bound, because convert reads classType on every
 * bind and does not redraw rows already on screen.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.BaseMessage;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.DensityUtils;


public class OtherListAdapter extends LsBaseRecyclerViewAdapter<BaseMessage.Message> {

    /**
     * Captured once in the constructor and reused to size every card image.
     */
    private int screenWidth;
    /**
     * Stays zero until setClassType is called. It is compared with the OtherListFragment type
     * constants to decide whether body text is truncated.
     */
    private int classType;

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public OtherListAdapter(RecyclerView recyclerView, Collection<BaseMessage.Message> datas) {
        super(recyclerView, datas);
        screenWidth = DensityUtils.b(AppContext.getInstance());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_other_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final BaseMessage.Message item, int position, boolean isScrolling) {
        // Only the first card shows the top spacer.
        holder.getView(R.id.v_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_time, item.getTime());
        holder.setText(R.id.tv_title, item.getTitle());

        holder.loadImage(R.id.iv_img,item.getImage());

        boolean isEmptyImage = TextUtils.isEmpty(item.getImage());

        ImageView ivImage = (ImageView) holder.getView(R.id.iv_img);
        ivImage.setVisibility(isEmptyImage
                ? View.GONE
                : View.VISIBLE);

        // Keeps a 702:268 ratio against screenWidth. For example, a width of 1080 gives
        // 1080*268/702 ≈ 412 pixels. The height is set even when the image is hidden.
        ivImage.getLayoutParams().height = (int) (screenWidth * 268 / 702f);

        // The divider is the inverse of the image: it is visible only when the image string is
        // empty.
        holder.getView(R.id.v_divider).setVisibility(
                isEmptyImage
                        ? View.VISIBLE
                        : View.GONE);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        tvContent.setText(item.getContent());
        tvContent.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        // Three lines with an end ellipsis is reapplied on every bind. This stops a row recycled
        // from an archive or staff-care card from keeping unlimited lines.
        tvContent.setMaxLines(3);
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        if (classType == OtherListFragment.TYPE_ARCHIVE || classType == OtherListFragment.TYPE_STAFF_CARE){
            tvContent.setMaxLines(Integer.MAX_VALUE);
            tvContent.setEllipsize(null);
        }

        Resources resources = AppContext.getInstance().getResources();
        // Left and right padding are always space_24px. With no image, top and bottom are also
        // space_24px. With an image, the top shrinks to space_16px and the bottom grows to
        // space_30px.
        tvContent.setPadding(
                resources.getDimensionPixelSize(R.dimen.space_24px),
                isEmptyImage
                        ? resources.getDimensionPixelSize(R.dimen.space_24px)
                        : resources.getDimensionPixelSize(R.dimen.space_16px),
                resources.getDimensionPixelSize(R.dimen.space_24px),
                isEmptyImage
                        ? resources.getDimensionPixelSize(R.dimen.space_24px)
                        : resources.getDimensionPixelSize(R.dimen.space_30px)
        );
    }
}
