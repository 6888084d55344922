/*
 * Renders a labelled row whose value colour and trailing icon follow the item's content mode, and
 * whose value area opens an edit screen chosen by the item's key. The multitype adapter calls
 * onCreateViewHolder to inflate the row and onBindViewHolder to fill it, and both hand off to
 * typed helpers. The Fragment given at construction is shared by every bound row, and the click
 * handlers launch screens from it.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.set.info.EmailEditFragment;
import cn.fenletro.hrbp.feature.set.info.IdentityVerificationFragment;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;

public class TextClickItemViewProvider extends ItemViewProvider {

    private Fragment fragment;

    public TextClickItemViewProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        // The casts assume the adapter routes only TextClickItem instances and holders built by
        // createViewHolder here; any other pairing throws ClassCastException.
        bindItem((ViewHolder) holder, (TextClickItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing attachToRoot false lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View root = inflater.inflate(R.layout.item_text_click_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final TextClickItem item) {
        holder.getTitleView().setText(" " + item.getName());
        holder.getValueText().setText(item.getValue());

        Resources resources = AppContext.getInstance().getResources();
        // A switch on a String throws NullPointerException when getContent returns null. Content
        // other than "text" or "edit" leaves the colour and icon visibility set by whatever item
        // this recycled holder showed before.
        switch (item.getContent()) {
            case "text":
                holder.getValueText().setTextColor(resources.getColor(R.color.color_8));
                holder.getValueIcon().setVisibility(View.GONE);
                break;
            case "edit":
                holder.getValueText().setTextColor(resources.getColor(R.color.color_6));
                holder.getValueIcon().setVisibility(View.VISIBLE);
                break;
        }


        // getKey must also be non-null here. Every branch overwrites the click listener, so a
        // recycled holder never keeps a target from an earlier row.
        switch (item.getKey()) {
            case "email":
                holder.getValueLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EmailEditFragment.launch(fragment);
                    }
                });
                break;
            // Unlike the email branch, this one launches from the fragment's activity, so the
            // fragment must still be attached when the row is tapped.
            case "phone":
                holder.getValueLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 需要验证身份的页面
                        IdentityVerificationFragment.launch(fragment.getActivity());
                    }
                });
                break;
            default:
                // Clearing the listener stops a reused holder from still opening the email or
                // phone screen for a row with another key.
                holder.getValueLayout().setOnClickListener(null);
                break;
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding doesn't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final TextView titleView;

        @NonNull
        private final View valueLayout;

        @NonNull
        private final TextView valueText;

        @NonNull
        private final ImageView valueIcon;

        @NonNull
        public TextView getTitleView() {
            return titleView;
        }

        @NonNull
        public View getValueLayout() {
            return valueLayout;
        }

        @NonNull
        public TextView getValueText() {
            return valueText;
        }

        @NonNull
        public ImageView getValueIcon() {
            return valueIcon;
        }

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueLayout = itemView.findViewById(R.id.ll_value);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            valueIcon = (ImageView) itemView.findViewById(R.id.iv_value);
        }
    }
}
