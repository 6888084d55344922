/*
 * Binds a titled EditText row for a TextItem and writes the user's edits straight back into the
 * item. Editing is on only when isEditable is true. While the field has focus, a focus listener
 * attaches a TextWatcher; when focus leaves, the listener detaches it and hides the keyboard. The
 * item's inputType picks the keyboard mode, and read-only money values are shown with a currency
 * sign.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;

import org.kymjs.kjframe.utils.StringUtils;

public class TextItemViewProvider extends ItemViewProvider {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        bindItem((ViewHolder) holder, (TextItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_text_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final TextItem item) {
        if (item.isEditable()) {
            holder.getEditView().setEnabled(true);
            // The watcher is added only on focus. The setText at the end of bindItem therefore
            // doesn't reach it while the field is unfocused, so binding alone doesn't mark the
            // item changed.
            holder.getEditView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // There is one watcher per focus listener, and the same object that is added on
                // focus gain is removed on focus loss.
                TextWatcher textWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each edit sets the changed flag and copies the whole text into both
                        // value and newValue, so the item always holds the latest text.
                        item.setChanged(true);
                        item.setValue(editable.toString());
                        item.setNewValue(editable.toString());
                    }
                };

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        holder.getEditView().addTextChangedListener(textWatcher);
                    } else {
                        hideKeyboard(holder.getEditView());
                        holder.getEditView().removeTextChangedListener(textWatcher);
                    }
                }
            });
        } else {
            holder.getEditView().setEnabled(false);
        }

        // An inputType other than the three constants leaves whatever mode the recycled EditText
        // already had.
        switch (item.getInputType()) {
            case TextItem.TYPE_NUMBER:
                holder.getEditView().setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TextItem.TYPE_MONEY:
                holder.getEditView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case TextItem.TYPE_TEXT:
                // 将输入换行
                holder.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
        }


        holder.getTitleView().setText(" " + item.getName());
        // The currency sign is prepended only for a read-only TYPE_MONEY item for which
        // StringUtils.a returns false; for example, value "120" then shows as "￥120". Editable
        // money fields get no prefix, so the sign never ends up in text the watcher copies back.
        holder.getEditView().setText(
                ((item.getInputType() == TextItem.TYPE_MONEY && !item.isEditable()
                        && !StringUtils.a(item.getValue()))
                        ? "￥" : "") + item.getValue()
        );
    }

    private void hideKeyboard(EditText editText) {
        // The application context reaches the input method service, and the field's window token
        // tells it which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final TextView titleView;

        @NonNull
        private final EditText editView;

        @NonNull
        public TextView getTitleView() {
            return titleView;
        }

        @NonNull
        public EditText getEditView() {
            return editView;
        }

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            editView = (EditText) itemView.findViewById(R.id.edt_value);
        }
    }
}
