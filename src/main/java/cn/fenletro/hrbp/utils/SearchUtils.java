/*
 * Wires the search widgets of a LsCommonTitleBuilder title bar to an OnSearchListener in two
 * styles. setupSearchBar searches while the user types: a cleared field reports an empty search at
 * once, other input is debounced, and the action key only hides the keyboard. setupSearchTitle
 * searches on demand: one text view switches between a search label and a cancel label as text and
 * focus change, and its current label decides whether a tap searches or cancels. In both, the
 * delete icon clears the field and shows only while it has text.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class SearchUtils {

    public static void setupSearchBar(LsCommonTitleBuilder titleBuilder, final OnSearchListener listener){
        final EditText searchEdit;
        final ImageView deleteIcon;
        final TextView cancelText;

        titleBuilder.setLeftClickListener((View.OnClickListener) null);
        titleBuilder.showSearch();

        searchEdit = titleBuilder.getSearchEdit();
        deleteIcon = titleBuilder.getSearchDeleteIcon();
        cancelText = titleBuilder.getCancelText();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires on every edit that leaves the field blank once spaces are ignored. For
            // example, deleting the letter from "a " calls onSearch with "", since the spaces are
            // removed first. This covers the blank case that the debounced stream below filters
            // out.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 清空输入时通知一次空搜索
                if(listener != null && s.toString().replace(" ", "").length() == 0)
                    listener.onSearch(s.toString().replace(" ", ""));
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCancel();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search IME action or an Enter key-up only closes the keyboard, because
                // searching is left to the debounced stream. Returning false keeps the default
                // handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    hideKeyboard(searchEdit);
                }
                return false;
            }

        });

        // The latest value is taken once 700 ms pass with no newer value, so clearing the field
        // drops a pending search. Only values that are non-blank after trim are then delivered, on
        // the main thread.
        RxTextView.textChanges(searchEdit)
                .debounce(700, TimeUnit.MILLISECONDS)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        return charSequence.toString().trim().length() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CharSequence charSequence) {

                        String text = charSequence.toString();
                        if(listener != null)
                            listener.onSearch(text);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fills the search box with text and hint and opens the keyboard after 200 ms. A search then
     * happens only on the Search action or on a tap while the label reads 搜索.
     */
    public static void setupSearchTitle(LsCommonTitleBuilder titleBuilder, final Activity activity, String text, String hint, final OnSearchListener listener){
        final EditText searchEdit;
        final ImageView deleteIcon;
        final TextView cancelText;
        final ViewGroup searchLayout;

        titleBuilder.setLeftClickListener((View.OnClickListener) null);
        titleBuilder.showSearch();
        titleBuilder.setSearchText(text);

        searchLayout = titleBuilder.getSearchLayout();
        searchEdit = titleBuilder.getSearchEdit();
        cancelText = titleBuilder.getCancelText();
        deleteIcon = titleBuilder.getSearchDeleteIcon();

        // The container is made focusable so it can take focus from the edit box after a search. A
        // later tap on the edit box can then fire the focus listener again.
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);

        searchEdit.setHint(hint);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus with text present switches the label back to 搜索 (search), so the
                // query can be run again or changed.
                if(hasFocus && !TextUtils.isEmpty(searchEdit.getText().toString())){
                    cancelText.setText("搜索");
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text makes the label 搜索 (search), and an empty field makes it 取消 (cancel).
                cancelText.setText(s.length() > 0 ? "搜索" : "取消");
                deleteIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reports the current text even when it is empty. With text present the label
                // becomes 取消, so a further tap cancels instead of searching again.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if(listener != null){
                        String text = searchEdit.getText().toString();
                        if(!TextUtils.isEmpty(text)){
                            cancelText.setText("取消");
                        }
                        listener.onSearch(text);
                    }
                }
                return false;
            }

        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, not the text, picks the action. After searching, focus moves to
                // searchLayout, which takes it off the edit box so the focus listener can restore
                // 搜索 when the user taps back in.
                if("搜索".equals(cancelText.getText().toString())){
                    String text = searchEdit.getText().toString();
                    if(!TextUtils.isEmpty(text)){
                        cancelText.setText("取消");
                    }
                    if(listener != null)
                        listener.onSearch(searchEdit.getText().toString());
                    searchLayout.requestFocus();
                }else{
                    if(listener != null)
                        listener.onCancel();
                }

            }
        });

        cancelText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(activity, searchEdit);
            }
        }, 200);


    }

    /**
     * Uses the application context's input manager. Hiding needs only the window token of the edit
     * box.
     */
    private static void hideKeyboard(EditText searchEdit) {
        InputMethodManager manager = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * In setupSearchBar, onSearch receives "" whenever the field becomes blank. onCancel comes
     * only from a tap on the cancel text view.
     */
    public interface OnSearchListener{

        void onSearch(String text);

        void onCancel();
    }

}
