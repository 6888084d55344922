/*
 * Search page over the approved list. It turns the title bar into a search box and keeps the
 * inherited first load from fetching anything. Each press of the keyboard's search or Enter key
 * stores the typed text as the keyword and reloads, and the cancel text goes back.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

public class ApprovedSearchFragment extends ApprovedBaseListFragment implements TextView.OnEditorActionListener {

	public static void launch(Activity context) {
		LsSimpleBackActivity.start(context, null, SimpleBackPage.APPROVED_SEARCH);
	}

	/**
	 * Opens the same page with "create" set to true and request code 114.
	 */
	public static void launchForResult(Fragment fragment) {
		Map<String, Object> map = new HashMap<>();
		map.put("create", true);
		LsSimpleBackActivity.startForResult(fragment, map, SimpleBackPage.APPROVED_SEARCH, 114);
	}

	@Override
	protected void initViews(View root) {
		super.initViews(root);
		getTitleBar().getSearchLayout().setVisibility(View.VISIBLE);
		// Clears the left button's listener; the cancel text gets this fragment as its listener,
		// so onClick below can go back.
		getTitleBar().setLeftClickListener((View.OnClickListener)null);
		getTitleBar().showSearch();
		getTitleBar().getCancelText().setOnClickListener(this);
		final EditText editText = getTitleBar().getSearchEdit();
		editText.setOnEditorActionListener(this);
		editText.setHint("\u641c\u7d22\u53d1\u8d77\u4eba");
		emptyLayout.setNoDataContent("\u672a\u641c\u5230\u76f8\u5173\u6570\u636e");
		emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
		// The keyboard is shown after a 200 ms delay posted on the empty layout.
		emptyLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftInput(activity, editText);
			}
		}, 200);
	}

	/**
	 * True until the first loadData call. That call only puts the empty layout into error type 4
	 * and fetches nothing; each later call loads normally.
	 */
	boolean firstSearch = true;

	@Override
	protected void loadData() {
		if(firstSearch) {
			firstSearch = !firstSearch;
			emptyLayout.setErrorType(4);
		} else {
			super.loadData();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getTitleBar().getCancelText().getId()) {
			activity.onBackPressed();
		}
		super.onClick(v);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for plain IME actions, hence the check; returning true consumes the
		// action.
		if(actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			hideKeyboard();
			// Stored exactly as typed, with no trimming, so an empty box gives an empty keyword.
			keyword = v.getText().toString();
			loadData();
			return true;
		}
		return false;
	}
}
