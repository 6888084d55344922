/*
 * Drives two home pages, a work page and a manager page, which the HomeView holds as two
 * containers swapped by flip animators. The presenter keeps the current page type, the tenant
 * drop-down, the work panel items, two seven-day schedule strips with their meeting lists, and the
 * leader panel data, and it fills the view from DataManage responses. attachView must run first,
 * because the animators and camera distance use the view's containers. initPanels must come before
 * showHomeData, and initSchedule before loadSchedule, because the later calls reuse the lists the
 * earlier ones create. Switching page or tenant sends the choice to the server and then reloads
 * the data that depends on it.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Login.Tenant;
import cn.fenletro.hrbp.bean.Login.TenantInfo;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.ParserListener;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.bean.home.HomeManager;
import cn.fenletro.hrbp.bean.manager.OrganizeItem;
import cn.fenletro.hrbp.bean.manager.PanelDate;
import cn.fenletro.hrbp.bean.manager.PanelDriver;
import cn.fenletro.hrbp.bean.manager.PanelItem;
import cn.fenletro.hrbp.bean.manager.PanelMeeting;
import cn.fenletro.hrbp.bean.manager.ScheduleList;
import cn.fenletro.hrbp.bean.notice.NoticeItem;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.list.ApplyViewPageFragment;
import cn.fenletro.hrbp.feature.approval.list.ApprovalViewPageFragment;
import cn.fenletro.hrbp.feature.card.AttendanceCardViewPage;
import cn.fenletro.hrbp.feature.card.utils.CardPresenter;
import cn.fenletro.hrbp.feature.driver.LeaderDriverHomeFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.mail.MailContainerActivity;
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment;
import cn.fenletro.hrbp.feature.meeting.MeetingListFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.feature.notice.NoticeListViewPage;
import cn.fenletro.hrbp.feature.recruitment.RecruitmentFragment;
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment;
import cn.fenletro.hrbp.http.HttpManager;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.task.UpdateUserProfileTask;
import cn.fenletro.hrbp.ui.base.BasePresenter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.DropDownMenu;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;
import cn.fenletro.hrbp.widget.viewpageindicator.CirclePageIndicator;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;

/**
 * Home page presenter. Manages tenant menu, animations, panels, and schedules.
 */
public class HomePresenter extends BasePresenter<HomeView> {

	/** Current home page type: 0=work, 1=manager */
	private int pageType;
	/** Animation sets for page flip */
	private AnimatorSet outAnimator, inAnimator;
	/** Tenant dropdown menu */
	private DropDownMenu tenantMenu;

	/**
	 * pageType is 0 for the work page and 1 for the manager page. A saved value of 0 means no
	 * choice was made, and then un_attend picks the page. Any other saved value is one more than
	 * the page type, matching the type + 1 that saveHomePageType sends, so a saved 2 gives
	 * pageType 1.
	 */
	public HomePresenter() {
		AppContext appContext = AppContext.getInstance();
		int savedType = appContext.getHomePageType();

		if (savedType == 0) {
			// Default: work page, unless user is unattended
			pageType = appContext.isUnAttend() ? 1 : 0;
		} else {
			pageType = savedType - 1;
		}
	}

	/**
	 * The view is attached before the animators and camera distance are set up, because both read
	 * the work and manager containers through the view field.
	 */
	@Override
	public void attachView(HomeView view) {
		super.attachView(view);
		initAnimators();
		initCameraDistance();
	}

	public int getPageType() {
		return pageType;
	}

	// ---- Animation ----

	private void initAnimators() {
		// Both sets are loaded once and reused for every switch, since switchMode only retargets
		// them. The casts need each animator resource to have a set at its root.
		outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getInstance(), R.animator.anim_out);
		inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getInstance(), R.animator.anim_in);

		// switchMode toggles pageType before it starts the animators, so inside these listeners
		// pageType already names the page being shown. That page's container is made visible as
		// the flip starts, and the right icon stays unclickable until the in set ends.
		outAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				view.getRightIcon().setClickable(false);
				if (pageType == 0) {
					view.getWorkContainer().setVisibility(View.VISIBLE);
				} else {
					view.getManagerContainer().setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// When the out set ends, the hardware layer that switchMode put on the leaving
				// container is dropped. For example, on a move to the work page (pageType 0) the
				// manager container loses its layer. The arriving container keeps its layer until
				// the in set ends.
				if (pageType == 0) {
					view.getManagerContainer().setLayerType(View.LAYER_TYPE_NONE, null);
				} else {
					view.getWorkContainer().setLayerType(View.LAYER_TYPE_NONE, null);
				}
			}
		});

		inAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end of the in set the icon becomes clickable again and the new page's
				// hardware layer is released. The other container is set to GONE, so it takes no
				// layout space or touches, and then the view is asked to showProgress.
				super.onAnimationEnd(animation);
				view.getRightIcon().setClickable(true);
				if (pageType == 0) {
					view.getWorkContainer().setLayerType(View.LAYER_TYPE_NONE, null);
					view.getManagerContainer().setVisibility(View.GONE);
				} else {
					view.getManagerContainer().setLayerType(View.LAYER_TYPE_NONE, null);
					view.getWorkContainer().setVisibility(View.GONE);
				}
				view.showProgress();
			}
		});
	}

	/** Initialize camera distance for 3D flip animation */
	private void initCameraDistance() {
		// The camera distance is scaled by screen density, so the depth looks the same across
		// screens: a density of 3.0 gives 16000 × 3.0 = 48000. A large distance keeps the rotating
		// containers from being drawn oversized or clipped during the flip.
		float density = AppContext.getInstance().getResources().getDisplayMetrics().density;
		float distance = 16000 * density;
		view.getWorkContainer().setCameraDistance(distance);
		view.getManagerContainer().setCameraDistance(distance);
	}

	/** Restore the initial flip state for the current page type */
	public void resetAnimation() {
		// The init animator sets run only for the manager page: the out set targets the work
		// container and the in set targets the manager container. For the work page, hiding the
		// manager container is enough.
		if (this.pageType == 1) {
			AnimatorSet aniOutInit = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getInstance(),
					R.animator.anim_out_init);
			AnimatorSet aniInInit = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getInstance(),
					R.animator.anim_in_init);
			aniInInit.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// pageType is checked again at the end because a switch may have happened
					// while the init flip ran. The work container is hidden only if the manager
					// page is still current.
					if (pageType == 1) {
						view.getWorkContainer().setVisibility(View.GONE);
					}
				}
			});
			aniOutInit.setTarget(view.getWorkContainer());
			aniInInit.setTarget(view.getManagerContainer());
			aniOutInit.start();
			aniInInit.start();
		} else {
			view.getManagerContainer().setVisibility(View.GONE);
		}
	}

	/** Switch between work and manager pages */
	public void switchMode(ViewGroup viewFrom, ViewGroup viewTo) {
		// pageType is toggled first, so the animator listeners and the value saved below both see
		// the new page. The targets depend on the new type: a move to the work page animates
		// viewFrom out and viewTo in, and a move to the manager page swaps the two.
		pageType = pageType == 0 ? 1 : 0;
		if (pageType == 0) {
			outAnimator.setTarget(viewFrom);
			inAnimator.setTarget(viewTo);
			outAnimator.start();
			inAnimator.start();
			MobclickAgent.onEvent(view.getHostActivity(), "app_home_normalclick");
		} else {
			outAnimator.setTarget(viewTo);
			inAnimator.setTarget(viewFrom);
			outAnimator.start();
			inAnimator.start();
			MobclickAgent.onEvent(view.getHostActivity(), "app_home_mgtclick");
		}
		// Both containers get hardware layers for the length of the flip. The end listeners in
		// initAnimators set them back to LAYER_TYPE_NONE.
		viewTo.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		viewFrom.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// The new type is sent to the server right away, without waiting for the animation to
		// finish.
		saveHomePageType(pageType);
	}

	/** Save the selected home page type on the server */
	public void saveHomePageType(int type) {
		// The page type is sent one-based under the key home_page_type, so the manager page (1)
		// goes out as 2. The response code is parsed but not acted on, and a parse error is only
		// printed.
		Map<String, Object> map = new HashMap<>();
		map.put("key", "home_page_type");
		map.put("value", type + 1);
		DataManage.request("/save_info_by_phone", true, null, map, new RequestCallBack() {
			@Override
			public void onNext(String result) {
				super.onNext(result);
				try {
					Parser.parseCommonHttpPostResponse(result).getCode();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}
		});
	}

	/** Show tenant menu */
	public boolean showTenantMenu(View anchor) {
		// Returns false until refreshTenantMenu has built a menu, which it does only when there is
		// more than one tenant entry.
		if (tenantMenu != null) {
			tenantMenu.show(anchor);
			return true;
		}
		return false;
	}

	/** Init or refresh tenant menu data */
	public void refreshTenantMenu() {
		// Test mode and normal mode use separate keys in the login_cache preferences, so changing
		// the mode changes which tenant id and tenant list are read. An empty tenant string leaves
		// the map empty, the title shows no text, and no menu is built.
		boolean isTestMode = AppContext.getInstance().isTestMode();
		// Read the saved tenant id from preferences
		int tenantId = PreferenceHelper.a(AppContext.getInstance(), "login_cache",
				isTestMode ? "tenant_id_test" : "tenant_id");
		String tenantInfoJson = PreferenceHelper.b(AppContext.getInstance(), "login_cache",
				isTestMode ? "tenant_info_test" : "tenant_info", "");
		Map<String, String> tenantMap = new LinkedHashMap<>();

		if (!TextUtils.isEmpty(tenantInfoJson)) {
			List<TenantInfo> tenants = GsonUtils.parseJsonArray(tenantInfoJson, TenantInfo.class);
			// In test mode one extra entry with Tenant.INVALID_ID is appended. Selecting it leaves
			// test mode in the listener below.
			if (isTestMode) {
				// Add "switch to company" option in test mode
				tenants.add(new TenantInfo(new Tenant(Tenant.INVALID_ID, "切换至公司", "切换至公司")));
			}
			for (int i = 0; i < tenants.size(); i++) {
				TenantInfo tenant = tenants.get(i);
				int id = tenant.tenant.id;
				tenantMap.put(String.valueOf(id), tenant.tenant.short_name);
				// A stored value below 1000 that equals a list position is replaced by that
				// entry's id, and the id is passed to PreferenceHelper.a under the same key. For
				// example, a stored 1 with tenants of ids 5003 and 5007 becomes 5007.
				if (tenantId < 1000 && tenantId == i) {
					PreferenceHelper.a(AppContext.getInstance(), "login_cache",
							isTestMode ? "tenant_id_test" : "tenant_id", id);
					tenantId = id;
				}
			}
		}

		String currentId = String.valueOf(tenantId);
		// The left icon is hidden first and shown again only when there is more than one entry.
		// The title is the short name for the current id, or empty text if that id is not in the
		// map.
		view.getLeftIcon().setVisibility(View.GONE);
		view.getTitleText().setText(tenantMap.get(currentId));

		if (tenantMap.size() > 1) {
			view.getLeftIcon().setVisibility(View.VISIBLE);
			ViewGroup headerView = view.getPanelContainer();
			int[] location = new int[2];
			headerView.getLocationOnScreen(location);
			// The menu opens just below the panel container's bottom edge on screen. This relies
			// on the container being laid out, because before layout its location and height read
			// as zero.
			int menuTop = location[1] + headerView.getHeight();

			// The current id is shown checked, and entries keep the order of the tenant list,
			// since a LinkedHashMap keeps insertion order.
			tenantMenu = new DropDownMenu(AppContext.getInstance()).createPopupWindow(menuTop)
					.setCheckedBackgroundColor(Color.parseColor("#F3F9FD")).populateItems(currentId, tenantMap)
					.setOnItemSelectedListener(new DropDownMenu.OnItemSelectedListener() {
						@Override
						public void onItemSelected(String id, String name) {
							// The title changes as soon as an item is picked, before any server
							// reply. switchTenant resets it if the server answers -1.
							int nextId = StringUtils.a((Object) id);
							view.getTitleText().setText(name);
							boolean currentTestMode = AppContext.getInstance().isTestMode();
							// There are three cases: leaving test mode through the INVALID_ID
							// entry, entering it through Tenant.TEST_ID, or an ordinary tenant
							// change sent to the server by switchTenant. The mode flag is set
							// before reloadAfterTenantChange, so the reload reads tenants under
							// the new mode's keys.
							if (currentTestMode && nextId == Tenant.INVALID_ID) {
								// From test mode to normal mode
								AppContext.getInstance().setTestMode(false);
								reloadAfterTenantChange();
							} else if (!currentTestMode && nextId == Tenant.TEST_ID) {
								// From normal mode to test mode
								AppContext.getInstance().setTestMode(true);
								// When test mode is entered with no logged-in user,
								// KJActivityStack.a().e() runs and the login page opens in place
								// of the reload.
								if (UserManager.isLoggedIn()) {
									reloadAfterTenantChange();
								} else {
									// Need to login, navigate to login page
									KJActivityStack.a().e();
									LsSimpleBackActivity.start(view.getHostActivity(), null, SimpleBackPage.USER_LOGIN);
								}
							} else {
								// Switch tenant
								switchTenant(nextId);
							}
						}

						@Override
						public void onDismiss() {
							// When the menu is dismissed, the view is asked to reload its data.
							view.reloadData();
						}
					});
		}
	}

	/** Reload data after tenant change */
	private void reloadAfterTenantChange() {
		// The order matters. The menu is rebuilt first from the keys of the mode now in force, and
		// then IM and manager info are refreshed. The cached MainInfo is cleared before the
		// profile update task starts, and an upload_avatar event is posted to EventBus
		// subscribers.
		refreshTenantMenu();
		loadManagerBasicInfo();
		AppContext.getInstance().setMainInfo((MainInfo) null);
		UpdateUserProfileTask.getInstance().startUpdate();
		EventBus.getDefault().post((new AndroidBUSBean(0)), "upload_avatar");
	}

	/** Switch tenant via API */
	private void switchTenant(int tenantId) {
		Map<String, Object> map = new HashMap<>();
		map.put("tenant_id", tenantId);
		// The refresh indicator is turned on here, and the onCompleted override below turns it
		// off.
		view.setRefreshing(true);
		DataManage.request("/tenant", true, null, map, new RequestCallBack() {
			@Override
			public void onNext(String result) {
				super.onNext(result);
				Activity activity = view.getHostActivity();
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
					// Codes 0 and -1 both carry a tenant list, which is saved and used to rebuild
					// the menu. Only 0 makes the requested tenant current; -1 keeps the id already
					// stored for the mode. Code -2 opens the offline alert and retries after
					// login, and any other code shows the server's message.
					if (response.getCode() == 0 || response.getCode() == -1) {
						boolean isTestMode = AppContext.getInstance().isTestMode();
						// The response data is cast to a JSONObject. A missing tenant_info field
						// gives an empty string from optString.
						String newTenantInfoJson = ((JSONObject) response.getData()).optString("tenant_info");
						// Save tenant_info to preferences
						PreferenceHelper.a(AppContext.getInstance(), "login_cache",
								isTestMode ? "tenant_info_test" : "tenant_info", newTenantInfoJson);
						List<TenantInfo> tenants = GsonUtils.parseJsonArray(newTenantInfoJson, TenantInfo.class);
						if (isTestMode) {
							// Add "switch to company" option in test mode
							tenants.add(new TenantInfo(new Tenant(Tenant.INVALID_ID, "切换至公司", "切换至公司")));
						}
						Map<String, String> map = new LinkedHashMap<>();
						for (int i = 0; i < tenants.size(); i++) {
							TenantInfo tenant = tenants.get(i);
							map.put(String.valueOf(tenant.tenant.id), tenant.tenant.short_name);
						}
						String nextId = String.valueOf(tenantId);
						if (response.getCode() == 0) {
							// Switch success
							for (int i = 0; i < tenants.size(); i++) {
								TenantInfo tenant = tenants.get(i);
								// The tenant is committed only when the requested id appears in
								// the returned list. Its employee id, organize and name then go to
								// UserToken.storeUserId, the cached MainInfo takes the new avatar,
								// and manager info is reloaded. If the id is absent, no tenant
								// data is stored in this branch.
								if (tenant != null && tenant.tenant != null && tenant.tenant.id == tenantId) {
									// Save tenant_id and employee info
									PreferenceHelper.a(AppContext.getInstance(), "login_cache",
											isTestMode ? "tenant_id_test" : "tenant_id", tenantId);
									if (tenant.employee != null) {
										UserToken.storeUserId(tenant.employee.id, tenant.employee.organize,
												tenant.employee.name);
									}
									// Update my homepage photo info
									MainInfo mainInfo = AppContext.getInstance().getMainInfo();
									if (mainInfo != null && tenant.employee != null) {
										mainInfo.setAvatar_img(tenant.employee.avatar);
									}
									loadManagerBasicInfo();
									break;
								}
							}
						} else {
							// Switch failed, use current tenant id
							nextId = String.valueOf(PreferenceHelper.a(AppContext.getInstance(), "login_cache",
									isTestMode ? "tenant_id_test" : "tenant_id"));
						}
						// tenantMenu is set at this point, because switchTenant is reached only
						// from that menu's listener or from the -2 retry below.
						tenantMenu.populateItems(nextId, map);
						view.getTitleText().setText(map.get(nextId));
						view.getLeftIcon().setVisibility(map.size() > 1 ? View.VISIBLE : View.GONE);
					} else {
						if (response.getCode() == -2) {
							// Retry the switch once the login flow finishes
							LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
								@Override
								public void onFinished() {
									// The retry reuses the same id, so a server that keeps
									// answering -2 brings the alert back after each login.
									switchTenant(tenantId);
								}
							});
						} else {
							ToastUtils.show(activity, response.getMsg().toString());
						}
					}
				} catch (JSONException e) {
					ToastUtils.show(activity, "服务器返回数据错误");
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				view.setRefreshing(false);
			}
		});
	}

	/** Notify listeners, log in to IM again and load manager basic info (unAttend flag) */
	private void loadManagerBasicInfo() {
		// The wifi_change event is posted first, and then the IM session is restarted. If IM is
		// logged in, loginIm runs only after logout succeeds; a logout error is ignored and no new
		// login is tried.
		EventBus.getDefault().post(new AndroidBUSBean(0), "wifi_change");
		if (DemoHelper.getInstance().isLoggedIn()) {
			DemoHelper.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					DemoHelper.getInstance().loginIm();
				}

				@Override
				public void onError(int i, String s) {
				}

				@Override
				public void onProgress(int i, String s) {
				}
			});
		} else {
			DemoHelper.getInstance().loginIm();
		}
		// un_attend from this reply decides which panel order buildPanelItems uses. When no page
		// type was saved, it also decides which page the constructor starts on. The flag is
		// updated only on code 0 with data present.
		DataManage.request("/manager_basic_info", true, (Map) null, (Map) null,
				new RequestCallBack() {
					@Override
					public void onNext(String result) {
						super.onNext(result);
						try {
							CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
							if (response.getCode() == 0) {
								JSONObject json = (JSONObject) response.getData();
								if (json != null) {
									AppContext.getInstance().setUnAttend(json.optBoolean("un_attend"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						// After the basic info request completes, guide status is fetched.
						// showProgress is called only if a view is still attached, because the
						// presenter may have been detached while the requests ran.
						HelperActivity.fetchGuideStatus(new RequestCallBack() {
							@Override
							public void onCompleted() {
								super.onCompleted();
								if (view != null) {
									view.showProgress();
								}
							}
						});
					}
				});
	}

	/** Adjust panel heights based on actual view width */
	public void adjustPanelHeights(ViewGroup workContainer, ViewGroup managerContainer) {
		// The heights are 110 and 88 scaled by width / 702: a width of 1404 px gives fixRate 2, so
		// the heights are 220 and 176. The width must already be measured, since a width of 0
		// gives height 0. The casts require a LinearLayout parent for the work container and a
		// RelativeLayout parent for the manager one.
		int totalWidth = workContainer.getWidth();
		LinearLayout.LayoutParams mPP = (LinearLayout.LayoutParams) workContainer.getLayoutParams();
		float fixRate = totalWidth / 702f;
		mPP.height = (int) (110f * fixRate);
		workContainer.setLayoutParams(mPP);

		RelativeLayout.LayoutParams managerPP = (RelativeLayout.LayoutParams) managerContainer.getLayoutParams();
		managerPP.height = (int) (88f * fixRate);
		managerContainer.setLayoutParams(managerPP);
	}

	// ---- Work panel ----

	private List<PanelItem> panelItems;
	/**
	 * panelItems is the list the adapter shows. buildPanelItems clears and refills that same list,
	 * and bindPanelAdapter wraps it in a new adapter on every call.
	 */
	private HomePanelViewPageAdapter panelAdapter;

	/** Init work panel with HackyViewPager */
	public void initPanels(HackyViewPager panelView, CirclePageIndicator indicator) {
		// Eight panels with zero badges are shown until showHomeData rebuilds the list from
		// HomeManager counts. This must run before showHomeData, because that method clears
		// panelItems.
		panelItems = new ArrayList<PanelItem>() {
			{
				add(new PanelItem(R.mipmap.icon_panel_card, "考勤打卡", 0));
				add(new PanelItem(R.mipmap.icon_panel_legwork, "外勤签到", 0));
				add(new PanelItem(R.mipmap.icon_panel_apply, "我的申请", 0));
				add(new PanelItem(R.mipmap.icon_panel_attendance, "审批抄送", 0));
				add(new PanelItem(R.mipmap.icon_panel_log, "我的日志", 0));
				add(new PanelItem(R.mipmap.icon_panel_mail, "我的邮箱", 0));
				add(new PanelItem(R.mipmap.icon_panel_meeting, "我的会议", 0));
				add(new PanelItem(R.mipmap.icon_panel_notice, "我的公告", 0));
			}
		};
		bindPanelAdapter(panelView);
		indicator.setViewPager(panelView);
	}

	/** Bind panel adapter with click listener */
	private void bindPanelAdapter(HackyViewPager panelView) {
		panelAdapter = new HomePanelViewPageAdapter(panelItems, new HomePanelViewPageAdapter.OnPanelClickListener() {
			@Override
			public void onPanelItemClick(PanelItem entity) {
				// A tap is ignored when Utils.isFastClick(700L) returns true. Panels are
				// dispatched by their title text, so the titles here must match those in
				// initPanels and buildPanelItems exactly. An unmatched title does nothing, and two
				// of the cases log no analytics event.
				if (Utils.isFastClick(700L))
					return;
				Activity activity = view.getHostActivity();
				switch (entity.getItemTitle()) {
				case "考勤打卡":
					MobclickAgent.onEvent(activity, "app_home_clockclick");
					AttendanceCardViewPage.launch(activity, 0);
					break;
				case "外勤签到":
					MobclickAgent.onEvent(activity, "app_home_outworkclick");
					CardPresenter.openFieldWork(activity);
					break;
				case "我的申请":
					MobclickAgent.onEvent(activity, "app_home_applyclick");
					ApplyViewPageFragment.start(activity);
					break;
				case "审批抄送":
					MobclickAgent.onEvent(activity, "app_home_todoapplyclick");
					ApprovalViewPageFragment.start(activity);
					break;
				case "我的日志":
					openReportList();
					break;
				case "我的邮箱":
					MobclickAgent.onEvent(activity, "app_home_mailclick");
					MailContainerActivity.Companion.launch(activity, false);
					break;
				case "我的会议":
					MobclickAgent.onEvent(activity, "app_home_meetingclick");
					MeetingListFragment.launchList(activity, false);
					break;
				case "我的公告":
					NoticeListViewPage.open(activity);
					break;
				case "领导驾驶舱":
					MobclickAgent.onEvent(activity, "app_home_dataclick");
					LeaderDriverHomeFragment.start(activity);
					break;
				case "我的招聘":
					MobclickAgent.onEvent(activity, "app_home_recruitment_click");
					RecruitmentFragment.Companion.start(activity);
					break;
				}
			}
		});
		panelView.setAdapter(panelAdapter);
	}

	/** Open report list with leader check */
	public void openReportList() {
		// The user token is serialized to JSON with Gson to form the request body. The Boolean the
		// callback receives becomes isOrganizeLeader "1" or "0" for the ReportList React page,
		// along with the employee id and name. The ApiException overload is empty, so on that path
		// no page opens.
		HashMap<String, String> params = new HashMap<>();
		params.put("token", UserManager.getToken());
		HttpManager.post("/organize_is_self_leader").b(
				new Gson().toJson(params)).a(new SimpleCallBack<Boolean>() {
			@Override
			public void a(Boolean aBoolean) {
				JSONObject paramsObj = new JSONObject();
				try {
					paramsObj.put("isOrganizeLeader", aBoolean ? "1" : "0");
					paramsObj.put("employee_id", UserManager.getEmployeeId2());
					paramsObj.put("employeeName", UserManager.getEmployeeName2());
					LinkUtils.openReactPage(view.getHostActivity(), "ReportList", paramsObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void a(ApiException e) {
			}
		});
	}

	/**
	 * homeManager holds the data last passed to showHomeData. buildPanelItems reads its counts, so
	 * it is assigned before the list is rebuilt.
	 */
	private HomeManager homeManager;

	public HomeManager getHomeManager() {
		return homeManager;
	}

	/**
	 * synchronized, so two deliveries of home data on different threads cannot interleave the
	 * clear and refill of panelItems. Line breaks are removed from the welcome text, and a null or
	 * empty speech leaves the old text. A new adapter is bound on every call, and the indicator
	 * shows only when the adapter has more than one page.
	 */
	public synchronized void showHomeData(HackyViewPager panelView, CirclePageIndicator indicator,
			HomeManager homeManager, ImageView iv_welcome_bg, TextView tv_homeWelcome) {
		this.homeManager = homeManager;

		// show welcomeHeader
		ImageUtils.showImageWithDrawable(AppContext.getInstance(), homeManager.getWelcomeHeader(), false, true,
				iv_welcome_bg.getDrawable(), null, iv_welcome_bg);
		// show welcome speech
		String speech = homeManager.getWelcomeSpeech();
		if (!TextUtils.isEmpty(speech)) {
			tv_homeWelcome.setText(speech.replace("\n", ""));
		}
		// panel items
		buildPanelItems();

		// bind panel adapter
		bindPanelAdapter(panelView);

		// show the indicator only when there is more than one page
		indicator.setVisibility(panelAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
	}

	/** Build panel items based on unAttend status */
	private void buildPanelItems() {
		// The order depends on the un_attend flag from loadManagerBasicInfo. When it is set,
		// approval, mail and meeting come first and attendance comes last; otherwise attendance
		// comes first. The driver and recruitment panels are added only when HomeManager reports
		// them, so the list holds 8 to 10 items.
		panelItems.clear();
		if (AppContext.getInstance().isUnAttend()) {
			panelItems.add(new PanelItem(R.mipmap.icon_panel_attendance, "审批抄送", homeManager.getTaskCount()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_mail, "我的邮箱", homeManager.getMailCount()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_meeting, "我的会议", homeManager.getMeetingCount()));
			if (homeManager.isHasDriver()) {
				panelItems.add(new PanelItem(R.mipmap.icon_panel_driver, "领导驾驶舱", 0));
			}
			panelItems.add(new PanelItem(R.mipmap.icon_panel_log, "我的日志", homeManager.getReportCount(),
					homeManager.hasReportUpdate()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_apply, "我的申请", 0));
			if (homeManager.hasResume()) {
				panelItems.add(new PanelItem(R.mipmap.icon_recruitment, "我的招聘", homeManager.getResumeCount()));
			}
			panelItems.add(new PanelItem(R.mipmap.icon_panel_notice, "我的公告", homeManager.getNoticeCount()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_legwork, "外勤签到", 0));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_card, "考勤打卡", homeManager.getOdd_count()));
		} else {
			panelItems.add(new PanelItem(R.mipmap.icon_panel_card, "考勤打卡", homeManager.getOdd_count()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_legwork, "外勤签到", 0));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_apply, "我的申请", 0));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_attendance, "审批抄送", homeManager.getTaskCount()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_log, "我的日志", homeManager.getReportCount(),
					homeManager.hasReportUpdate()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_mail, "我的邮箱", homeManager.getMailCount()));
			if (homeManager.hasResume()) {
				panelItems.add(new PanelItem(R.mipmap.icon_recruitment, "我的招聘", homeManager.getResumeCount()));
			}
			if (homeManager.isHasDriver()) {
				panelItems.add(new PanelItem(R.mipmap.icon_panel_driver, "领导驾驶舱", 0));
			}
			panelItems.add(new PanelItem(R.mipmap.icon_panel_meeting, "我的会议", homeManager.getMeetingCount()));
			panelItems.add(new PanelItem(R.mipmap.icon_panel_notice, "我的公告", homeManager.getNoticeCount()));
		}
	}

	// ---- Schedule ----

	private List<PanelDate> workDates, managerDates;
	/**
	 * The work side and the manager side each have their own seven-day strip, meeting list,
	 * adapters and selected date, kept in parallel fields. The selected date string is what
	 * loadSchedule sends.
	 */
	private List<PanelMeeting> workMeetings, managerMeetings;
	private ScheduleDateAdapter workDateAdapter, managerDateAdapter;
	private ScheduleMeetingAdapter workMeetingAdapter, managerMeetingAdapter;
	private String workSelectedDate, managerSelectedDate;

	/** Init schedule lists */
	public void initSchedule(float workWidth, TwoWayView workListView, NoScrollListView workMeetingLsView,
			float managerWidth, TwoWayView managerListView, NoScrollListView managerMeetingLsView) {
		// The dates are built before the adapter is created, because the adapter is handed the
		// list itself and later rebuilds refill that same list object.
		initScheduleDates(HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH);
		workDateAdapter = new ScheduleDateAdapter(workListView, workDates, workWidth);
		workDateAdapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, Object data, int position) {
				// Only one date is selected at a time: every date is cleared, the tapped one is
				// set, the header shows that date's year and month, and only the work side's
				// schedule is reloaded.
				for (int i = 0; i < workDates.size(); i++) {
					PanelDate itemData = workDates.get(i);
					itemData.setSelected(false);
				}
				PanelDate item = workDates.get(position);
				item.setSelected(true);
				workDateAdapter.notifyDataSetChanged();

				view.getNoticeSubtitle().setText(DateUtils.formatTime(item.getTimeMills(), "yyyy年MM月"));
				workSelectedDate = item.getDate();
				loadSchedule(HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH);
			}
		});
		workListView.setAdapter(workDateAdapter);
		// The meeting lists start empty, and applyScheduleList fills them in place so each adapter
		// keeps the same list.
		workMeetings = new ArrayList<>();
		workMeetingAdapter = new ScheduleMeetingAdapter(workMeetingLsView, workMeetings, R.layout.item_panel_meeting);
		workMeetingLsView.setAdapter(workMeetingAdapter);
		workMeetingLsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMeetingClicked(parent, position);
			}
		});

		initScheduleDates(HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH);
		managerDateAdapter = new ScheduleDateAdapter(managerListView, managerDates, managerWidth);
		managerDateAdapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, Object data, int position) {
				// Works like the work strip's handler, but writes its month to getNoticeTitle
				// rather than getNoticeSubtitle and reloads only the manager side.
				for (int i = 0; i < managerDates.size(); i++) {
					PanelDate itemData = managerDates.get(i);
					itemData.setSelected(false);
				}
				PanelDate item = managerDates.get(position);
				item.setSelected(true);
				managerDateAdapter.notifyDataSetChanged();

				view.getNoticeTitle().setText(DateUtils.formatTime(item.getTimeMills(), "yyyy年MM月"));
				managerSelectedDate = item.getDate();
				loadSchedule(HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH);
			}
		});
		managerListView.setAdapter(managerDateAdapter);
		managerMeetings = new ArrayList<>();
		managerMeetingAdapter = new ScheduleMeetingAdapter(managerMeetingLsView, managerMeetings,
				R.layout.item_panel_meeting);
		managerMeetingLsView.setAdapter(managerMeetingAdapter);
		managerMeetingLsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMeetingClicked(parent, position);
			}
		});
	}

	/** Handle meeting/resume click */
	private void onMeetingClicked(AdapterView<?> parent, int position) {
		// A row is a meeting when isMeeting is true. Otherwise it opens the resume page, passing
		// its resume id as a string.
		PanelMeeting item = (PanelMeeting) parent.getItemAtPosition(position);
		if (item.isMeeting()) {
			MeetingDetailFragment.launchById(view.getHostActivity(), item.getMeetingId());
		} else {
			ResumePageFragment.Companion.start(view.getHostActivity(), String.valueOf(item.getResumeId()));
		}
	}

	/** Init schedule dates for a week from today */
	private void initScheduleDates(HomeView.SCHEDULE_LOAD_TYPE type) {
		// The dates start at local midnight today and step one calendar day at a time, so month
		// and year ends roll over. For example, starting on day 30 of a 31-day month gives 30, 31,
		// 1, 2, 3, 4, 5. The first entry gets the today label and is selected, and the header
		// shows today's year and month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (type == HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
			view.getNoticeSubtitle().setText(DateUtils.formatTime(cal.getTimeInMillis(), "yyyy年MM月"));
			// Once the list exists it is cleared, not replaced, because the date adapter holds a
			// reference to this list object.
			if (workDates == null) {
				workDates = new ArrayList<>();
			} else {
				workDates.clear();
			}
			for (int i = 0; i < 7; i++) {
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				workDates.add(new PanelDate(cal.getTimeInMillis(), dayOfWeek, dayOfMonth));
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			PanelDate item = workDates.get(0);
			item.setWeek("今");
			item.setSelected(true);
			workSelectedDate = item.getDate();
		} else if (type == HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
			view.getNoticeTitle().setText(DateUtils.formatTime(cal.getTimeInMillis(), "yyyy年MM月"));
			if (managerDates == null) {
				managerDates = new ArrayList<>();
			} else {
				managerDates.clear();
			}
			for (int i = 0; i < 7; i++) {
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				managerDates.add(new PanelDate(cal.getTimeInMillis(), dayOfWeek, dayOfMonth));
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			PanelDate item = managerDates.get(0);
			item.setWeek("今");
			item.setSelected(true);
			managerSelectedDate = item.getDate();
		}
	}

	/** Load schedule and application data */
	public void loadSchedule(HomeView.SCHEDULE_LOAD_TYPE type) {
		Map<String, Object> map = new HashMap<>();
		if (type == HomeView.SCHEDULE_LOAD_TYPE.ALL_REFRESH) {
			// A strip is rebuilt when more than 86,400,000 ms (24 hours) have passed since its
			// first date's midnight, meaning a new day has begun. A rebuild also moves the
			// selection back to today. ALL_REFRESH checks both strips but sends only
			// managerSelectedDate. The strip lists must already exist, so initSchedule has to run
			// first.
			if (System.currentTimeMillis() - workDates.get(0).getTimeMills() > 86400000L) {
				initScheduleDates(HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH);
			}
			if (System.currentTimeMillis() - managerDates.get(0).getTimeMills() > 86400000L) {
				initScheduleDates(HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH);
			}
			map.put("date", managerSelectedDate);
		} else if (type == HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
			if (System.currentTimeMillis() - workDates.get(0).getTimeMills() > 86400000L) {
				initScheduleDates(type);
			}
			map.put("date", workSelectedDate);
		} else if (type == HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
			if (System.currentTimeMillis() - managerDates.get(0).getTimeMills() > 86400000L) {
				initScheduleDates(type);
			}
			map.put("date", managerSelectedDate);
		}
		DataManage.request("/adapp_get_meeting", true, null, map, new RequestCallBack() {
			@Override
			public void onNext(String result) {
				super.onNext(result);
				try {
					ScheduleList scheduleList = Parser.parseObject(new ScheduleList(), result);
					// The view gets the parsed ScheduleList first, and the strips and meeting
					// lists are updated after. On ALL_REFRESH one reply fills both sides. A parse
					// failure is only printed, and nothing is updated.
					view.loadSchedule(type, scheduleList);
					if (type == HomeView.SCHEDULE_LOAD_TYPE.ALL_REFRESH) {
						applyScheduleList(HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH, scheduleList);
						applyScheduleList(HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH, scheduleList);
					} else if (type == HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
						applyScheduleList(type, scheduleList);
					} else if (type == HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
						applyScheduleList(type, scheduleList);
					}
				} catch (HttpResponseResultException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}
		});
	}

	/** Apply schedule data to adapters */
	private void applyScheduleList(HomeView.SCHEDULE_LOAD_TYPE type, ScheduleList list) {
		if (type == HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
			// getMeetingFeature gives one flag per day by position. Flags past the seven dates are
			// ignored, and days with no flag keep their previous mark.
			List<Boolean> haveDayEvents = list.getMeetingFeature();
			for (int i = 0; i < workDates.size(); i++) {
				PanelDate item = workDates.get(i);
				if (i < haveDayEvents.size()) {
					item.setHasFeature(haveDayEvents.get(i));
				}
			}
			workDateAdapter.notifyDataSetChanged();
		} else if (type == HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
			List<Boolean> haveDayEvents = list.getMeetingFeature();
			for (int i = 0; i < managerDates.size(); i++) {
				PanelDate item = managerDates.get(i);
				if (i < haveDayEvents.size()) {
					item.setHasFeature(haveDayEvents.get(i));
				}
			}
			managerDateAdapter.notifyDataSetChanged();
		}

		// show events
		int meetSize = list.getScheduleCount();
		if (meetSize > 0) {
			if (type == HomeView.SCHEDULE_LOAD_TYPE.WORK_REFRESH) {
				workMeetings.clear();
				if (meetSize > 4) {
					workMeetings.addAll(list.getMeetingList().subList(0, 4));
				} else {
					workMeetings.addAll(list.getMeetingList());
				}
				workMeetingAdapter.notifyDataSetChanged();
			} else if (type == HomeView.SCHEDULE_LOAD_TYPE.MANAGER_REFRESH) {
				managerMeetings.clear();
				if (meetSize > 4) {
					managerMeetings.addAll(list.getMeetingList().subList(0, 4));
				} else {
					managerMeetings.addAll(list.getMeetingList());
				}
				managerMeetingAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Load public messages for managers */
	public void loadPublicMessages(HomeView.MSG_LOAD_TYPE type) {
		// Up to 10 public messages are requested. The view gets the data object only on code 0,
		// and nothing happens for other codes.
		Map<String, Object> map = new HashMap<>();
		map.put("size", 10);
		DataManage.request("/personal_public_list", true, null, map, new RequestCallBack() {
			@Override
			public void onNext(String result) {
				super.onNext(result);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
					if (response.getCode() == 0) {
						JSONObject data = (JSONObject) response.getData();
						view.loadMessages(type, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}
		});
	}

	// ---- Notice ----

	/** Bind notices for manager view */
	public void bindNotices(List<NoticeItem> notices, HackyViewPager noticeView, CirclePageIndicator indicator) {
		// Only the first five notices are used. subList returns a view backed by the caller's
		// list, and only the local reference is reassigned. Each tap logs an event and opens the
		// detail page with type 3 and the notice's public id.
		if (notices.size() > 5) {
			notices = notices.subList(0, 5);
		}
		noticeView.setAdapter(new ManagerNoticeAdapter(notices, new ManagerNoticeAdapter.OnNoticeClickListener() {
			@Override
			public void onNoticeClick(NoticeItem item) {
				Activity activity = view.getHostActivity();
				MobclickAgent.onEvent(activity, "app_home_noticeclick");
				OtherDetailFragment.openFromActivity(activity, 3, item.getPublicId());
			}
		}));
		indicator.setViewPager(noticeView);
	}

	// ---- Driver panel ----

	private PanelDriver driverPanel;

	public PanelDriver getPanelDriver() {
		return driverPanel;
	}

	/**
	 * Replaces the cached data that loadDriverPanel and loadOrganizeSchedule also overwrite.
	 */
	public void setPanelDriver(PanelDriver panelDriver) {
		this.driverPanel = panelDriver;
	}

	/** Load driver panel data for leader cockpit */
	public void loadDriverPanel(ParserListener<PanelDriver> listener) {
		// Sent with no parameters. The parsed result is cached in driverPanel before the listener
		// receives it, and a parse failure skips the listener.
		DataManage.request("/schedule_current_day_odd", true, (Map) null, (Map) null,
				new RequestCallBack() {
					@Override
					public void onNext(String result) {
						super.onNext(result);
						try {
							driverPanel = Parser.parseObject(new PanelDriver(), result);
							if (listener != null) {
								listener.onParserSuccess(result, driverPanel);
							}
						} catch (HttpResponseResultException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void logError(String error) {
						super.logError(error);
					}
				});
	}

	/** Show driver schedule organize tabs */
	public void showDriverOrganizes(PanelDriver panelDriver) {
		AppContext context = AppContext.getInstance();
		Resources resources = context.getResources();
		// The first pass lays out tabs at natural width with space_12px padding on each side and
		// sums their label widths plus padding. If that sum plus the one-pixel dividers fits
		// within maxWidth, the tabs are rebuilt without padding at equal widths of maxWidth /
		// size. For example, labels of 60, 80 and 70 px total 282, plus 2 dividers makes 284, so
		// with maxWidth 900 each tab gets 300. An empty list leaves the layout empty.
		int space1 = (int) resources.getDimension(R.dimen.space_12px);
		int space2 = (int) resources.getDimension(R.dimen.space_20px);
		float size3 = resources.getDimension(R.dimen.font_26px);
		ColorStateList colorStateList = resources.getColorStateList(R.color.user_suggestion_color_selector);

		LinearLayout scheduleLayout = view.getScheduleLayout();
		List<OrganizeItem> items = panelDriver.getOrganizeList();
		int size = items.size();
		scheduleLayout.removeAllViews();
		int totalWidth = 0;

		for (int i = 0; i < size; i++) {
			final OrganizeItem item = items.get(i);
			String label = item.getLabel();
			TextView textView = createOrganizeView(item, i, space2, label, space1, size3, colorStateList);
			scheduleLayout.addView(textView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Each label's measured width is truncated to an int as it is added, so the sum can
			// fall short by less than a pixel per tab.
			totalWidth = (int) (totalWidth + textView.getPaint().measureText(label)) + space1 * 2;
		}

		float maxWidth = DensityUtils.b(context) - resources.getDimension(R.dimen.space_24px) * 4;
		if (totalWidth + size - 1 < maxWidth) {
			scheduleLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				final OrganizeItem item = items.get(i);
				TextView textView = createOrganizeView(item, i, space2, item.getLabel(), 0, size3, colorStateList);
				scheduleLayout.addView(textView, new LinearLayout.LayoutParams((int) (maxWidth / size),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	private TextView createOrganizeView(final OrganizeItem item, int i, int space2, String label, int space1,
			float size3, ColorStateList colorStateList) {
		AppContext context = AppContext.getInstance();
		// The divider is added to the schedule layout here, before the caller adds the returned
		// tab, so each divider sits between two tabs. Dividers are 1 px wide and space2 tall. A
		// space1 of 0 skips padding, which is what the equal-width pass uses.
		if (i > 0) {
			View lineView = new View(context);
			lineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
			view.getScheduleLayout().addView(lineView, new LinearLayout.LayoutParams(1, space2));
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		if (space1 > 0) {
			textView.setPadding(space1, 0, space1, 0);
		}
		textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		textView.setLines(1);
		textView.setText(label);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size3);
		textView.setTextColor(colorStateList);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only TextView children are checked, so dividers are skipped. The tapped tab
				// becomes the only selected one, and that organization's data is loaded. The first
				// tab starts out selected.
				LinearLayout scheduleLayout = view.getScheduleLayout();
				for (int index = 0; index < scheduleLayout.getChildCount(); index++) {
					View child = scheduleLayout.getChildAt(index);
					if (child instanceof TextView) {
						child.setSelected(v.equals(child));
					}
				}
				loadOrganizeSchedule(item.getValue());
			}
		});
		if (i == 0) {
			textView.setSelected(true);
		}
		return textView;
	}

	/**
	 * Load organize schedule
	 *
	 * @param organizeId
	 *            organization id
	 */
	private void loadOrganizeSchedule(int organizeId) {
		// Uses the same endpoint as loadDriverPanel with an organize_id added. The result
		// overwrites the cached driverPanel and goes straight to the view, and a parse failure is
		// only printed.
		Map<String, Object> map = new HashMap<>();
		map.put("organize_id", organizeId);
		DataManage.request("/schedule_current_day_odd", true, null, map, new RequestCallBack() {
			@Override
			public void onNext(String result) {
				super.onNext(result);
				try {
					driverPanel = Parser.parseObject(new PanelDriver(), result);
					view.showPanelDriver(driverPanel);
				} catch (HttpResponseResultException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}
		});
	}

	// ---- Getter ----

	public List<PanelDate> getVisibleDates() {
		// Returns the strip for the current page. When that page's list is null it falls back to
		// workDates, which is itself null before initSchedule runs.
		if (workDates != null && pageType == 0)
			return workDates;
		if (managerDates != null && pageType == 1)
			return managerDates;
		return workDates;
	}
}
