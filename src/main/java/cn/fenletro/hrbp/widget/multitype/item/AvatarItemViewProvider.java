/*
 * Creates and binds the avatar row of a multitype RecyclerView list. It inflates item_avatar_item,
 * shows the item title and avatar, and forwards a tap on the row container to the listener given
 * at construction. onAvatarClick takes no arguments, so the callback cannot tell which item was
 * tapped.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;

public class AvatarItemViewProvider extends ItemViewProvider {

    /**
     * May be null, in which case taps on the row are ignored.
     */
    private AvatarItemClickListener clickListener;

    public interface AvatarItemClickListener {
        void onAvatarClick();
    }

    public AvatarItemViewProvider(AvatarItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        bindItem((ViewHolder) holder, (AvatarItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_avatar_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull AvatarItem item) {
        //设置监听事件
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
            }
        });

		// The leading space is part of the displayed title.
		holder.getNameView().setText(" " + item.getTitle());
		// Passes the item value first and the avatar string second.
		holder.getAvatarView().setAvatar(item.getValue(), item.getAvatar());//头像
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final View container;
        @NonNull
		private final TextView nameView;
        @NonNull
		private final CircleTextImageView avatarView;

        @NonNull
        public View getContainer() {
            return container;
        }

        @NonNull
		public TextView getNameView() {
			return nameView;
		}

		@NonNull
		public CircleTextImageView getAvatarView() {
			return avatarView;
		}


        ViewHolder(View itemView) {
            super(itemView);
            // ll_bg is the tap target, tv_title shows the title, and iv_value shows the avatar.
            container = itemView.findViewById(R.id.ll_bg);
			nameView = (TextView) itemView.findViewById(R.id.tv_title);
			avatarView = (CircleTextImageView) itemView.findViewById(R.id.iv_value);
        }
    }
}
