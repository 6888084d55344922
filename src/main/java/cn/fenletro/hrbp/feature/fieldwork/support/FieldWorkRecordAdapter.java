/*
 * Lists visit records under sticky date headers. getHeaderId uses each record's group index as the
 * header id, and onBindHeaderViewHolder turns that index into a day label. The filterType given to
 * setup decides how much of each record is shown. The Activity given there launches the photo
 * preview, so setup must run before a photo can be tapped.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.RecordList;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 外勤 - 拜访记录 adapter
 */
public class FieldWorkRecordAdapter extends LsBaseRecyclerViewAdapter<RecordList.RecordItem> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Null, empty or "total" shows the full row; any other value shows only name and place.
     */
    private String filterType;

    public void setup(Activity activity, String filterType) {
        this.activity = activity;
        this.filterType = filterType;
    }

    public FieldWorkRecordAdapter(RecyclerView recyclerView, Collection<RecordList.RecordItem> datas) {
        super(recyclerView, datas);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_fieldwork_record_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, RecordList.RecordItem item, int position, boolean isScrolling) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_location, item.getPlace());
        if (TextUtils.isEmpty(filterType) || "total".equals(filterType)) {
            holder.setText(R.id.tv_time, item.getTime());
            int type = item.getType();
            // Type 1 shows the iv_client_new badge and type 0 the iv_client_old badge; any other
            // type shows neither.
            holder.getView(R.id.iv_client_new).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
            holder.getView(R.id.iv_client_old).setVisibility(type == 0 ? View.VISIBLE : View.GONE);

            holder.getView(R.id.ll_more).setVisibility(View.VISIBLE);

            String remark = item.getRemarks();
            // The remark block is removed when the remark is null or empty.
            holder.getView(R.id.ll_remark).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_remark, remark);

            // The photos string is sent to the preview as a one-element list opened at index 0.
            final String photos = item.getPhotos();
            ImageView photo = (ImageView) holder.getView(R.id.iv_photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, ImagePreviewActivity.class);
                    i.putExtra("bundle_key_index", 0);
                    i.putExtra("bundle_key_images", new ArrayList<String>() {{
                        add(photos);
                    }});
                    activity.startActivity(i);
                }
            });
            holder.loadImage(R.id.iv_photo, photos);
            photo.setVisibility(TextUtils.isEmpty(photos) ? View.GONE : View.VISIBLE);
        }
        View line = holder.getView(R.id.v_divider);
        // A row's divider shows when it is the last row or when the next row has the same header
        // id, so it disappears just above each new header. With group indexes 5, 5, 6 the dividers
        // are visible, hidden, visible.
        if (position == getItemCount() - 1) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        return getRecordItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, so the inflated header view is wrapped in an empty
        // anonymous subclass.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        textView.setText(DateUtils.formatDayLabel(getRecordItem(position).getGroupIndex()));
    }


    /**
     * Reads straight from getItems(), so the position must be a valid index into the adapter's
     * items.
     */
    private RecordList.RecordItem getRecordItem(int position) {
        return getItems().get(position);
    }
}
