/*
 * Generic host that shows one fragment chosen by a SimpleBackPage code. The static start methods
 * flatten a parameter map into intent extras and a bundle and add the page code. initPage reads
 * that code, creates an instance of the page's fragment class, gives it any KEY_ARGS bundle, sets
 * the title and places it in the container. Back presses, title-bar back clicks and some activity
 * results are routed to that fragment through a weak reference.
 */
package cn.fenletro.hrbp.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.kymjs.kjframe.utils.StringUtils;

public class LsSimpleBackActivity extends LsBaseActivity implements View.OnClickListener {
	public static final String KEY_PAGE = "BUNDLE_KEY_PAGE";
	public static final String KEY_ARGS = "BUNDLE_KEY_ARGS";

	protected WeakReference<Fragment> fragmentRef;
	/**
	 * -1 means no page has been chosen yet, so initPage reads KEY_PAGE with a default of 0; a
	 * subclass can set it before initPage to fix the page.
	 */
	protected int pageValue = -1;

	private LsCommonTitleBuilder titleBuilder;

	@Override
	public void initPage() {
		// The title builder must exist before showPage, which sets the title and the left click
		// listener on it.
		titleBuilder = createTitleBuilder();
		if (titleBuilder != null) {
			titleBuilder.getTitleBar().setOnClickListener(this);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (pageValue == -1) {
			pageValue = getIntent().getIntExtra(KEY_PAGE, 0);
		}
		showPage(pageValue, getIntent());

		super.initPage();
	}

	protected LsCommonTitleBuilder createTitleBuilder() {
		LsCommonTitleBuilder builder = new LsCommonTitleBuilder(this).setLeftIcon(R.mipmap.icon_back);
		builder.getTitleText().setTextColor(getResources().getColor(R.color.white));
		return builder;
	}

	public LsCommonTitleBuilder getTitleBuilder() {
		return titleBuilder;
	}

	public Fragment getFragment() {
		if (fragmentRef == null) {
			return null;
		}
		return fragmentRef.get();
	}

	protected void showPage(int pageValue, Intent intent) {
		if (intent == null) {
			throw new RuntimeException("you must provide a page info to display");
		}
		SimpleBackPage page = SimpleBackPage.fromCode(pageValue);

		// An unknown code shows a toast and closes the activity instead of throwing.
		if (page == null) {
			ToastUtils.show(this, "can not find page by value:" + pageValue);
			finish();
			return;
		}
		try {
			// The page class needs a no-argument constructor and must extend LsBaseFragment; any
			// failure here, including a failed cast, is rethrown as IllegalArgumentException.
			LsBaseFragment fragment = (LsBaseFragment) page.getPageClass().newInstance();
			// Only a bundle stored under KEY_ARGS becomes the fragment's arguments; top-level
			// extras, such as those putPageArgs adds, stay on the intent.
			Bundle args = intent.getBundleExtra(KEY_ARGS);
			if (args != null) {
				fragment.setArguments(args);
			}
			getTitleBuilder().setTitle(getResources().getString(page.getTitleRes()));
			getTitleBuilder().setLeftClickListener(this);
			replaceFragment(R.id.container, fragment);
			// The fragment is held weakly, so getFragment and the back and result routing treat a
			// cleared reference as having no fragment.
			fragmentRef = new WeakReference<Fragment>(fragment);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("generate fragment error. by value:" + pageValue);
		}
	}

	@Override
	public void onWidgetClick(View view) {
		// The left icon and the left text both act as back.
		if (view.getId() == getTitleBuilder().getLeftIconId()) {
			onBackPressed();
		} else if (view.getId() == getTitleBuilder().getLeftTextId()) {
			onBackPressed();
		}
		super.onWidgetClick(view);
	}

	@Override
	public void onBackPressed() {
		// With no live LsBaseFragment the activity simply closes; otherwise the fragment can
		// consume back by returning true from handleBackPressed.
		if (fragmentRef == null || fragmentRef.get() == null || !(fragmentRef.get() instanceof LsBaseFragment)) {
			closeActivity();
			return;
		}
		LsBaseFragment fragment = (LsBaseFragment) fragmentRef.get();
		if (!fragment.handleBackPressed()) {
			closeActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_UNKNOWN events are offered to the fragment; its return value is ignored and
		// the event still reaches the parent.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN && fragmentRef.get() instanceof LsBaseFragment) {
			LsBaseFragment fragment = (LsBaseFragment) fragmentRef.get();
			fragment.handleBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when the fragment reports needsLogin; all others take the
		// activity's normal path.
		if (fragmentRef != null &&
				fragmentRef.get() != null &&
				fragmentRef.get() instanceof LsBaseFragment &&
				((LsBaseFragment) fragmentRef.get()).needsLogin()) {
			fragmentRef.get().onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void start(Activity context, Map<String, Object> params,
							 SimpleBackPage page) {
		Intent intent = new Intent(context, LsSimpleBackActivity.class);
		putPageArgs(params, page, intent);
		context.startActivity(intent);
	}

	public static void startForResult(Fragment fragment,
									  Map<String, Object> params, SimpleBackPage page,
									  int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), LsSimpleBackActivity.class);
		putPageArgs(params, page, intent);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startForResultFromActivity(Activity activity,
									  Map<String, Object> params, SimpleBackPage page,
									  int requestCode) {
		Intent intent = new Intent(activity, LsSimpleBackActivity.class);
		putPageArgs(params, page, intent);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Each value goes by the first type it matches. Integer goes through StringUtils.a, Boolean
	 * through StringUtils.e on its string form, and String and Entity values go in as extras.
	 * Other Serializable or Parcelable values go in both as extras and into the bundle, and null
	 * values match no branch and are skipped.
	 */
	protected static void putPageArgs(Map<String, Object> params, SimpleBackPage page, Intent intent) {
		if (params != null) {
			Bundle bundle = new Bundle();
			for (String key : params.keySet()) {
				if (params.get(key) instanceof Integer) {
					intent.putExtra(key, StringUtils.a(params.get(key)));
				} else if (params.get(key) instanceof Boolean) {
					intent.putExtra(key, StringUtils.e(params.get(key).toString()));
				} else if (params.get(key) instanceof String) {
					intent.putExtra(key, params.get(key).toString());
				} else if (params.get(key) instanceof Entity) {
					intent.putExtra(key, (Entity) params.get(key));
				} else if (params.get(key) instanceof Serializable) {
					intent.putExtra(key, (Serializable) params.get(key));
					bundle.putSerializable(key, (Serializable) params.get(key));
				} else if (params.get(key) instanceof Parcelable) {
					intent.putExtra(key, (Parcelable) params.get(key));
					bundle.putParcelable(key, (Parcelable) params.get(key));
				} else if (params.get(key) instanceof ArrayList) {
					ArrayList list = (ArrayList) params.get(key);
					intent.putExtra(key, list);
					if (list.size() > 0) {
						if (list.get(0) instanceof String) {
							intent.putStringArrayListExtra(key, (ArrayList<String>) params.get(key));
						} else if (list.get(0) instanceof Integer) {
							intent.putIntegerArrayListExtra(key, (ArrayList<Integer>) params.get(key));
						} else if (list.get(0) instanceof Parcelable) {
							bundle.putParcelableArrayList(key, list);
						}
					}
				}
			}
			// putExtras merges the bundle into the intent's top-level extras, so its keys share
			// one namespace with the extras set above.
			intent.putExtras(bundle);
		}
		// The page code is written last and even when params is null, so it overrides any
		// BUNDLE_KEY_PAGE entry in params; page must not be null.
		intent.putExtra(KEY_PAGE, page.getCode());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_simple_fragment;
	}
}
