/*
 * Binds a titled row that shows the display label for a TextSelectItem's selected key, and for
 * editable items opens a ChooseTypeDialog to change it. Dialogs are cached by item name in the
 * provider's map, so each name reuses one dialog for as long as this provider lives. A choice
 * updates the item's value, newValue and changed flag, then the row's text, without a rebind.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.dialog.ChooseTypeDialog;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;

import java.util.HashMap;

public class TextSelectItemViewProvider extends ItemViewProvider {

    /**
     * The cache is keyed by item name, not by item instance, so two items with the same name share
     * one dialog. Nothing in this provider removes entries.
     */
    private HashMap<String, ChooseTypeDialog> dialogs = new HashMap<>();

    private Activity activity;

    public TextSelectItemViewProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        bindItem((ViewHolder) holder, (TextSelectItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_text_select_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final TextSelectItem item) {
        // The listener is set or cleared on every bind, so a recycled holder doesn't keep opening
        // a dialog for a read-only row.
        if (item.isEditable()) {
            holder.getValueIcon().setVisibility(View.VISIBLE);
            holder.getValueLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChooseDialog(item, holder);
                }
            });
        } else {
            holder.getValueIcon().setVisibility(View.GONE);
            holder.getValueLayout().setOnClickListener(null);
        }

        holder.getTitleView().setText(" " + item.getName());
        // The shown text is looked up in values by the selected key. getValues must be non-null,
        // and a key with no entry passes null to setText.
        holder.getValueText().setText(item.getValues().get(item.getValue()));
    }

    /**
     * Returns true when a cached dialog exists, showing it first if it isn't already showing.
     * Returns false when the caller must build a new one.
     */
    private boolean showExistingDialog(ChooseTypeDialog chooseTypeDialog) {
        if (chooseTypeDialog != null) {
            if (!chooseTypeDialog.isShowing()) {
                chooseTypeDialog.show();
            }
            return true;
        } else {
            return false;
        }
    }

    private void showChooseDialog(final TextSelectItem item, final ViewHolder holder) {
        ChooseTypeDialog chooseTypeDialog = dialogs.get(item.getName());
        // A new listener is made on every tap, so the callback writes to the item and holder of
        // that tap, not to those captured when the dialog was built.
        ChooseTypeDialog.OnTypeChooseDialogResultClickListener resultListener =
                new ChooseTypeDialog.OnTypeChooseDialogResultClickListener() {
                    @Override
                    public void onTypeChosen(String result, String text) {
                        item.setChanged(true);
                        item.setValue(result);
                        item.setNewValue(result);
                        holder.getValueText().setText(text);
                    }
                };
        // A cached dialog keeps the selection captured when it was first built; its listener is
        // set to the current item and holder on each show.
        if (chooseTypeDialog != null) {
            chooseTypeDialog.setResultListener(resultListener);
        }
        if (!showExistingDialog(chooseTypeDialog)) {
            // The first tap for a name builds the dialog with the item's current key preselected
            // and its full values map, then caches it under that name.
            chooseTypeDialog = new ChooseTypeDialog(activity)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle(item.getName())
                    .setItems(item.getValue(), item.getValues())
                    .setResultListener(resultListener);
            dialogs.put(item.getName(), chooseTypeDialog);
        }
        chooseTypeDialog.show();
    }


    /**
     * Looks up the four child views once per inflated row for reuse in each bind.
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
