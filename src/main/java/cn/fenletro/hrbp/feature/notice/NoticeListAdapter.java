/*
 * Shows notices as list rows: the title is coloured by read state, a meta line holds the class
 * name, the creation time and an optional attachment icon, and an image appears when one is set.
 * The two title colours are looked up once in the constructor from the app-wide resources and
 * reused for every row. The base adapter calls convert for each bound position, and getLayoutId
 * gives the same row layout for every position.
 */
package cn.fenletro.hrbp.feature.notice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.notice.NoticeItem;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;

import java.util.Collection;

public class NoticeListAdapter extends LsBaseRecyclerViewAdapter<NoticeItem> {

    /**
     * Title colours for unread and read notices, resolved once at construction so that binding a
     * row does no colour lookup.
     */
    private int unreadColor;
    private int readColor;

    public NoticeListAdapter(RecyclerView recyclerView, Collection<NoticeItem> datas) {
        super(recyclerView, datas);
        Resources res = AppContext.getInstance().getResources();
        unreadColor = res.getColor(R.color.color_14);
        readColor = res.getColor(R.color.color_8);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, NoticeItem item, int position, boolean isScrolling) {
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        titleView.setText(item.getTitle());
        // The colour is set on every bind, because a reused row view would otherwise keep the
        // colour of the notice it showed before.
        titleView.setTextColor(item.isRead() ? readColor : unreadColor);

        TextView timeTv = (TextView) holder.getView(R.id.tv_class_time);
        Context context = AppContext.getInstance();
        Resources res = context.getResources();

        SimplifySpanBuild build = new SimplifySpanBuild();
        // Four spaces separate the class name from the time, and four more separate the time from
        // the icon that may follow.
        build.append(item.getClassName() + "    " + item.getCreatedAt() + "    ");
        // Attachment notices get an inline icon decoded from icon_adj_read and sized from the
        // space_28px and space_24px dimensions.
        if (item.isAttachment()) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_adj_read);
            SpecialImageUnit specialImageUnit = new SpecialImageUnit(context, iconBitmap,
                    (int) res.getDimension(R.dimen.space_28px), (int) res.getDimension(R.dimen.space_24px));
            build.append(specialImageUnit.b(2));
        }
        // build() turns the appended text and image unit into one styled sequence for the meta
        // line.
        timeTv.setText(build.build());

        String noticeImage = item.getImage();
        // A null or empty image path hides the image view; any other path is passed to the holder
        // to load into it.
        if (TextUtils.isEmpty(noticeImage)) {
            holder.getView(R.id.iv_img).setVisibility(View.GONE);
        } else {
            holder.loadImage(R.id.iv_img, noticeImage);
        }
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_notice_list;
    }
}
