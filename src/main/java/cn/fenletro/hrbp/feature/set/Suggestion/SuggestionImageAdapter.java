/*
 * Renders the picked feedback images in a list, sizing each cell from an image size set by the
 * host and loading each image from its source path with Glide. setImageSize has to be called
 * before items are bound, because convert reads imageSize and itemWidth, and both stay zero until
 * then. A delete button on each cell reports the bound item and its position to an optional
 * listener, and that listener is responsible for removing the item from the data.
 */
package cn.fenletro.hrbp.feature.set.Suggestion;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import com.bumptech.glide.Glide;

import java.util.Collection;

public class SuggestionImageAdapter extends LsBaseRecyclerViewAdapter<SlaveData> {

    private int imageSize;
    private int itemWidth;

    private OnImageDeleteListener deleteListener;

    public interface OnImageDeleteListener {
        void onImageDelete(SlaveData image, int position);
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        // Each cell is the image plus the space_20px dimension. For example, an image size of 192
        // with that dimension at 20 gives a cell width of 212.
        this.itemWidth = imageSize + (int) AppContext.getInstance().getResources().getDimension(R.dimen.space_20px);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public SuggestionImageAdapter(RecyclerView recyclerView, Collection<SlaveData> items) {
        super(recyclerView, items);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final SlaveData obj, final int position, boolean isScrolling) {
        ((ViewGroup) holder.getView(R.id.v_bg)).getLayoutParams().width = itemWidth;

        ImageView imgV = (ImageView) holder.getView(R.id.iv_img);
        imgV.getLayoutParams().width = imageSize;
        imgV.getLayoutParams().height = imageSize;

        Glide.with(AppContext.getInstance())
                .load(obj.getSource())
                .into(imgV);

        // The click handler captures the position from this bind. That position stays correct only
        // if the list was rebound after any earlier removal.
        holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onImageDelete(obj, position);
                }
            }
        });
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_suggestion_image;
    }
}
