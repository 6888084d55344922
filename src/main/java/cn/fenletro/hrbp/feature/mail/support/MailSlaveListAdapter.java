/*
 * Shows a mail's attachment list, one item_mail_slave row per SlaveData. Photos get a thumbnail,
 * and other files get a type icon chosen from the file name. onCreateViewHolder and
 * onBindViewHolder delegate to createItemHolder and bindItem, and taps on the file image go to an
 * optional OnSlaveClickListener. When editMode is on, name and size colors mark which attachments
 * are downloaded, photos or PDFs.
 */
package cn.fenletro.hrbp.feature.mail.support;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.utils.FileUtil;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MailSlaveListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself rather than a copy, so changes made by the caller or through
     * getItems appear after the next notify.
     */
    protected List<SlaveData> items;
    protected boolean selectable;
    protected OnSlaveClickListener clickListener;
    protected Context context;
    /**
     * Resolved once in the constructor from color_16, color_6 and color_8.
     */
    private int colorPrimary;
    private int colorHighlight;
    private int colorSubtle;
    /**
     * Set through setReadOnly. When false, bindItem leaves the text colors unchanged.
     */
    private boolean editMode;

    /***
     * 绑定ViewHolder
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders always come from createItemHolder, so this cast holds.
        LsBaseRecyclerAdapterHolder recyclerAdapterHolder = (LsBaseRecyclerAdapterHolder) holder;
        bindItem(recyclerAdapterHolder, position);
    }

    /***
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setReadOnly(boolean editMode) {
        this.editMode = editMode;
    }

    public interface OnSlaveClickListener {
        public void onSlaveClick(SlaveData item, int position);
    }

    public void setClickListener(OnSlaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MailSlaveListAdapter(RecyclerView recyclerView, List<SlaveData> items) {
        // A null list is replaced by an empty ArrayList, so getItemCount and bindItem can use
        // items without null checks.
        if (items == null) {
            this.items = new ArrayList<>();
        } else if (items instanceof List) {
            this.items = (List<SlaveData>) items;
        }

        // The RecyclerView's context is kept for inflating rows, while colors come from the
        // application resources.
        this.context = recyclerView.getContext();
        Resources resources = AppContext.getInstance().getResources();
        colorPrimary = resources.getColor(R.color.color_16);
        colorHighlight = resources.getColor(R.color.color_6);
        colorSubtle = resources.getColor(R.color.color_8);
    }

    public List<SlaveData> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LsBaseRecyclerAdapterHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached to it, so RecyclerView can add the view
        // itself.
        View view = LayoutInflater.from(context).inflate(this.getLayoutId(viewType), parent, false);
        return new LsBaseRecyclerAdapterHolder(view);
    }

    public void bindItem(LsBaseRecyclerAdapterHolder holder, final int position) {
        final SlaveData item = this.items.get(position);
        boolean isPic = item.isPhoto();
        final ImageView fileImageView = (ImageView) holder.getView(R.id.iv_file);
        // Photos load their thumbnail through ImageUtils. Other files show an icon resource that
        // FileUtil picks from the name, loaded with Glide.
        if(isPic) {
            ImageUtils.showImageWithDrawable(fileImageView.getContext(), item.getThumb(), false, false, null, null, fileImageView);
        } else {
            Glide.with(fileImageView.getContext()).load(FileUtil.getFileIconRes(item.getName())).into(fileImageView);
        }
        fileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onSlaveClick(item, position);
                }
            }
        });
        TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
        TextView sizeTextView = (TextView) holder.getView(R.id.tv_size);
        nameTextView.setText(item.getName());
        sizeTextView.setText(item.getSizeStr());
        // A file that is downloaded, is a photo, or has a pdf suffix gets color_6 for its name and
        // color_8 for its size. Any other row uses color_16 for both.
        if (editMode) {
            nameTextView.setTextColor(item.isDownload() || isPic
                    || cwj.androidfilemanage.utils.FileUtil.checkSuffix(item.getName(), new String[]{"pdf"})
                    ? colorHighlight : colorPrimary);
            sizeTextView.setTextColor(item.isDownload() || isPic
                    || cwj.androidfilemanage.utils.FileUtil.checkSuffix(item.getName(), new String[]{"pdf"})
                    ? colorSubtle : colorPrimary);
        }
        // The close button is hidden on every row.
        holder.getView(R.id.btn_close).setVisibility(View.GONE);
    }

    /**
     * return item view layoutid
     *
     * @param viewType
     * @return
     */
    public int getLayoutId(int viewType) {
        return R.layout.item_mail_slave;
    }
}
