/*
 * Binds editable attachment rows: an image preview or document icon, the name, and a delete button
 * whose clicks go to the registered listener. joinAttachments flattens the items of one type into
 * a single string, reading local image files through toBase64DataUri when base64 output is
 * requested.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.client.constant.Constants;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collection;

import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;

public class AttachmentAdapter extends LsBaseListAdapter<Attachment> {
    /**
     * Read when the click happens, not when the row is bound, so a listener set after binding
     * still gets clicks; while it is null, delete clicks do nothing.
     */
    private OnDocumentItemDeleteListener deleteListener;

    public void setDeleteListener(OnDocumentItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public AttachmentAdapter(AbsListView view, Collection<Attachment> data,
                             int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, Attachment item, boolean isScrolling, final int position) {
        final ImageView icon = holder.a(R.id.iv_icon);
        // Type 0 is an image: the local path is shown directly when StringUtils.a rejects it,
        // otherwise the url is tried and loaded asynchronously through Glide as a bitmap.
        if (item.getType() == 0) {
            if (!StringUtils.a(item.getPath())) {
                icon.setImageURI(Uri.fromFile(new File(item.getPath())));
            } else if (!StringUtils.a(item.getUrl())) {
                Glide.with(icon.getContext()).load(item.getUrl())
                        .asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                icon.setImageBitmap(resource);
                            }
                        });
            }
        } else if (item.getType() == 1 || item.getType() == 2) {
            // Types 1 and 2 share one fixed document icon; other type values set no icon.
            icon.setImageResource(R.mipmap.icon_doc);
        }


        holder.a(R.id.tv_title, item.getName());
        // position is captured at bind time, so the listener receives the index the item had when
        // its row was last bound.
        holder.a(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(position);
                }
            }
        });
    }

    /**
     * 将附件转换为字符串
     *
     * @param attachmentType 0返回图片url列表（或base64），1、2返回附件id列表
     * @param base64         图片是否以base64形式返回，以^分隔
     */
    public String joinAttachments(int attachmentType, boolean base64) {
        // Only items whose type equals attachmentType are written. Urls and ids end with a comma
        // and base64 data URIs with ^. For example, two images with urls u1 and u2 and base64
        // false build "u1,u2,", which becomes "u1,u2".
        StringBuilder sb = new StringBuilder();

        for (Attachment a : getItems()) {
            if (attachmentType == a.getType()) {
                if (attachmentType == 0) {
                    if (base64) {
                        sb.append(toBase64DataUri(a));
                        sb.append("^");
                    } else {
                        sb.append(a.getUrl());
                        sb.append(",");
                    }
                } else if (attachmentType == 1
                        || attachmentType == 2) {
                    sb.append(a.getId());
                    sb.append(",");
                }
            }
        }

        // Drops the single trailing separator; when nothing matched, the builder is empty and the
        // result is an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * The image subtype is the text after the last dot of the name, so "a.png" gives the header
     * data:image/png;base64,. A name with no dot makes lastIndexOf return -1, and the whole name
     * becomes the subtype.
     */
    public String toBase64DataUri(Attachment a) {
        try {
            File file = new File(a.getPath());
            String name = a.getName();
            String suffix = name.substring(name.lastIndexOf(".") + 1);
            String header = "data:image/" + suffix + ";base64,";
            byte[] fileb = FileUtils.a(new FileInputStream(file));
            // Base64.DEFAULT wraps long output with line breaks, so the encoded content can
            // contain newlines.
            String content = new String(Base64.encode(fileb, Base64.DEFAULT), Constants.CHARSET);
            return header + content;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public interface OnDocumentItemDeleteListener {
        void onItemDelete(int itemPosition);
    }
}
