/*
 * Shows one paged mail list (received, to-do or sent, chosen by the TYPE argument) and acts on its
 * rows. newInstance stores the type in the arguments, initData reads it back, and initWidget maps
 * it to the search_type value and the segment labels. Segment clicks and toggleScreen set the
 * shared filter fields, and requestPage sends them with each page number. Each parsed page posts
 * mail counts on the event bus. Every row action from the adapter goes through submitMailAction,
 * whose actionType code (1 add to-do, 2 edit reminder, 3 complete, 4 soft delete, 5 permanent
 * delete) decides whether the row is refreshed, patched or removed.
 */
package cn.fenletro.hrbp.feature.mail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.mail.MailList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.mail.support.MailListAdapter;
import cn.fenletro.hrbp.feature.mail.support.OnMailClickListener;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SegmentView;
import cn.fenletro.hrbp.widget.SwipeItemLayout;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.shinebuttonlib.LikeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MailListFragment extends LsBaseListRecyclerViewFragment<MailList.MailItem> {

  public static final String ARG_TYPE = "type";
  public static final String ARG_IS_ADD = "is_add";

  /**
   * Last value passed to onHiddenChanged; toggleScreen does nothing while it is true. Starts
   * false.
   */
  private boolean hidden;

  @BindView(id = R.id.rl_screen)
  private ViewGroup mRlScreen;

  @BindView(id = R.id.seg_screen)
  private SegmentView mSegScreen;

  @BindView(id = R.id.ll_fail_tip)
  private ViewGroup mLlFailTip;

  @BindView(id = R.id.ll_succeed_tip)
  private ViewGroup mLlSucceedTip;

  @BindView(id = R.id.tv_succeed)
  private TextView mTvSucceed;

  /**
   * Marked clickable; onViewClicked matches its id and hides the failure tip.
   */
  @BindView(click = true, id = R.id.btn_fail_close)
  private ImageView mBtnFail;

  @BindView(click = true, id = R.id.tv_search)
  private TextView mTvSearch;

  /**
   * Made visible and checked when a mail is marked complete, then hidden again two seconds later.
   */
  @BindView(id = R.id.shine_button)
  private LikeView shineButton;

  /**
   * Selects the list shown. It decides searchType, the segment labels, the request filters and how
   * each row action changes the list.
   */
  public enum TYPE {
    RECEIVE, TODO, SEND
  }

  private String searchType = ""; // 区分发件、收件、待办参数
  /**
   * Read from the arguments in initData. If no arguments were set it stays null, and every type
   * check below then falls through to the SEND path.
   */
  private TYPE type;
  private MailListAdapter mailAdapter;
  /**
   * Receive-list filters. At most one is true after a segment click, because resetFilters clears
   * all three first.
   */
  private boolean unreadFilter, voteFilter, hasSlaveFilter;
  /**
   * Sent as pending_type for the to-do list; resetFilters puts back "all".
   */
  private String pendingType = "all";
  /**
   * One picker instance, reused for every custom reminder time.
   */
  private DateTimePickerDialog dateTimePicker = new DateTimePickerDialog();

  /**
   * The type goes into the arguments Bundle rather than a field, so it survives fragment
   * recreation and is read back in initData.
   */
  public static MailListFragment newInstance(boolean isAdd, TYPE type) {
    Bundle bundle = new Bundle();
    bundle.putBoolean(ARG_IS_ADD, isAdd);
    bundle.putSerializable(ARG_TYPE, type);
    MailListFragment mailListFragment = new MailListFragment();
    mailListFragment.setArguments(bundle);
    return mailListFragment;
  }

  @Override
  protected void initData() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Reads type before the base setup, since initWidget, createAdapter and requestPage all
      // branch on it.
      type = (TYPE) bundle.getSerializable(ARG_TYPE);
    }
    super.initData();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_mail_list;
  }

  @Override
  protected void initWidget(View root) {
    // 设置选择器
    mSegScreen.setStyleResources(R.color.seg_text_color_selector2, new int[] {
        R.drawable.bg_seg_left_selector2, R.drawable.bg_seg_right_selector2, R.drawable.bg_seg_middle_selector2
    });
    // searchType is sent as search_type with every page request and passed on to the search and
    // detail screens. The to-do segment bar is given the larger width because it holds four labels
    // instead of three.
    if (type == TYPE.RECEIVE) {
      searchType = "receive";
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              DensityUtils.a(activity, 208.8f), DensityUtils.a(activity, 25.92f));
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      mSegScreen.setSegments(new String[] {
              "未读", "投票", "附件"
      }, layoutParams);
    } else if (type == TYPE.TODO) {
      searchType = "wait";
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              DensityUtils.a(activity, 278.8f), DensityUtils.a(activity, 25.92f));
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      mSegScreen.setSegments(new String[] {
              "已延期", "今天处理", "未到期", "其他"
      }, layoutParams);
    } else {
      // The sent list gets no segment labels.
      searchType = "send";
    }
    super.initWidget(root);
    emptyLayout.setNoDataContent("暂无邮件");
    emptyLayout.setNotDataImgResoure(R.mipmap.page_mail_empty);
    mSegScreen.setOnSegmentViewClickListener(new SegmentView.SegmentViewClickListener() {
      @Override
      public void onSegmentClick(View view, int index) {
        // Clears every filter first so only the clicked segment applies. Receive maps 0 to unread,
        // 1 to vote and 2 to attachment. To-do maps 0 to delay, 1 to today, 2 to future and 3 to
        // other. Index 3 in the receive list leaves all filters cleared, so refresh loads the
        // unfiltered list.
        resetFilters();
        switch (index) {
          case 0:
            if (type == TYPE.RECEIVE) {
              unreadFilter = true;
            } else if (type == TYPE.TODO) {
              pendingType = "delay";
            }
            break;
          case 1:
            if (type == TYPE.RECEIVE) {
              voteFilter = true;
            } else if (type == TYPE.TODO) {
              pendingType = "today";
            }
            break;
          case 2:
            if (type == TYPE.RECEIVE) {
              hasSlaveFilter = true;
            } else if (type == TYPE.TODO) {
              pendingType = "future";
            }
            break;
          case 3:
            if (type == TYPE.TODO) {
              pendingType = "other";
            }
            break;
        }
        refresh();
      }
    });
  }

  @Override
  protected LsBaseRecyclerViewAdapter<MailList.MailItem> createAdapter() {
    // Attaches the swipe-row touch listener, then builds the adapter over an empty list; rows
    // arrive through paging.
    recyclerView.getRecyclerView().addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
    mailAdapter = new MailListAdapter(recyclerView.getRecyclerView(), new ArrayList<MailList.MailItem>(), activity, type);
    mailAdapter.setClickListener(new OnMailClickListener() {

      @Override
      public void onItemClick(MailList.MailItem item) {
        super.onItemClick(item);
        // listType tells the detail screen which filtered list the mail was opened from. The to-do
        // list passes pendingType, and the other lists pass the first true filter or else "all".
        // Example: after tapping the vote segment in the receive list, listType is "vote".
        String listType = "all";
        if (type == TYPE.TODO) {
          listType = pendingType;
        } else if (unreadFilter) {
          listType = "un_read";
        } else if (voteFilter) {
          listType = "vote";
        } else if (hasSlaveFilter) {
          listType = "has_slave";
        }
        MailDetailFragment.startMailDetail(activity, item.getId(), listType, searchType, item.getSource()); // 阅读
      }

      @Override
      public void onDelete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position) {
        deleteMail(holder, item, position);
      }

      @Override
      public void onAvatarClick(MailList.MailItem item) {
        super.onAvatarClick(item);
        // The avatar opens the other party. In the receive list that is the creator and in the
        // send list the receiver. In the to-do list a mail whose source is "send" opens the
        // receiver, as its row shows, and any other the creator.
        int id = 0;
        if (type == TYPE.RECEIVE) {
          id = item.getCreator_id();
        } else {
          if (type == TYPE.TODO) {
            if (TextUtils.equals(item.getSource(), "send")) {
              id = item.getReceive_id();
            } else {
              id = item.getCreator_id();
            }
          } else {
            id = item.getReceive_id();
          }
        }
        EmployeeInfoFragment.openEmployeeInfo(activity, id);
      }

      @Override
      public void onCreateTodo(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position) {
        // Adding and editing open the same time sheet; true gives action 1 (add to-do) and false
        // gives action 2 (edit reminder).
        showPendingDialog(holder, item, position, true);
      }

      @Override
      public void onEditRemind(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position) {
        showPendingDialog(holder, item, position, false);
      }

      @Override
      public void onMarkComplete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, final int position) {
        markComplete(holder, item, position);
      }
    });
    return mailAdapter;
  }

  private void markComplete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem item, int position) {
    // Sends a one-element id list under mail_ids. Action 3 skips the loading dialog and plays the
    // shine animation on success.
    Map<String, Object> vals = new HashMap<>();
    ArrayList<Integer> ids = new ArrayList<>();
    ids.add(item.getId());
    vals.put("mail_ids", ids);
    submitMailAction(holder, item, position, "/mail_set_complete", 3, vals);
  }

  private void showPendingDialog(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, final int position, boolean isAdd) {
    // Both codes post to the same endpoint with the same local update; the code only changes the
    // success toast.
    final int pendingAction = isAdd ? 1 : 2;
    // One map is shared by all sheet items, so type (and deal_date for the custom choice) is
    // written just before each submit. Example: picking 后天 sends mail_id plus type "2".
    final Map<String, Object> vals = new HashMap<>();
    vals.put("mail_id", item.getId());
    ActionSheetDialog dialog = new ActionSheetDialog(activity).build()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle("设置待办提醒时间")
            .addItem("明天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
              @Override
              public void onItemClick(int which) {
                vals.put("type", "1");
                submitMailAction(holder, item, position, "/mail_app_add_pending", pendingAction, vals);
              }
            })
            .addItem("后天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
              @Override
              public void onItemClick(int which) {
                vals.put("type", "2");
                submitMailAction(holder, item, position, "/mail_app_add_pending", pendingAction, vals);
              }
            })
            .addItem("下周一", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
              @Override
              public void onItemClick(int which) {
                vals.put("type", "3");
                submitMailAction(holder, item, position, "/mail_app_add_pending", pendingAction, vals);
              }
            })
            .addItem("自定义时间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
              @Override
              public void onItemClick(int which) {
                // The custom choice submits only from the picker's onSelected, using the picked
                // date string as deal_date.
                dateTimePicker.show(getFragmentManager(), 2, DateUtils.getCurrentTimeMillis(), "", "", 3, false, new DateTimePickerDialog.OnSelectedListener() {
                  @Override
                  public void onSelected(long timeStamp, String date, String dateStr, String frequency) {
                    vals.put("type", "4"); // 自定义
                    vals.put("deal_date", date);
                    submitMailAction(holder, item, position, "/mail_app_add_pending", pendingAction, vals);
                  }
                });
              }
            });
    // The no-date choice exists only when adding. It passes noDate, so after success the row keeps
    // its previous mark text.
    if (isAdd) {
      dialog.addItem("无日期", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onItemClick(int which) {
          vals.put("type", "5");
          submitMailAction(holder, item, position, "/mail_app_add_pending", pendingAction, vals, true);
        }
      });
    }
    dialog.show();
  }

  private void deleteMail(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, final int position) {
    final Map<String, Object> vals = new HashMap<>();
    ArrayList<Integer> ids = new ArrayList<>();
    ids.add(item.getId());
    vals.put("mail_ids", ids);
    // A mail already flagged deleted is removed permanently after a confirming sheet (action 5,
    // which also sends mail_type). Any other mail is soft-deleted at once (action 4).
    if (item.isDelete()) {
      // 彻底删除
      new ActionSheetDialog(activity).build()
              .setCancelable(true)
              .setCanceledOnTouchOutside(true)
              .setTitle("邮件彻底删除后将不可恢复")
              .addItem("彻底删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int which) {
                  vals.put("mail_type", searchType);
                  submitMailAction(holder, item, position, "/mail_delete", 5, vals);
                }
              }).show();
    } else {
      submitMailAction(holder, item, position, "/mail_mail_soft_delete", 4, vals);
    }
  }

  private void submitMailAction(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, final int position, final String url, final int actionType,
          final Map<String, Object> vals) {
    // Default overload with noDate false, so a successful to-do update also sets the row's mark
    // text.
    submitMailAction(holder, item, position, url, actionType, vals, false);
  }

  private void submitMailAction(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem item, final int position, final String url, final int actionType, final Map<String, Object> vals,
          final boolean noDate) {
    // 标记完成时不显示加载框
    if (actionType != 3) {
      showDialog(R.string.loading);
    }
    // The loading dialog opened above is dismissed in onCompleted.
    DataManage.request(url, true, null, vals, new RequestCallBack() {
      @Override
      public void onNext(String s) {
        super.onNext(s);
        try {
          CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
          // Code 0 is success. The branches below choose between reloading, patching the item at
          // position, or removing it.
          if (response.getCode() == 0) {
            if (actionType == 1 || actionType == 2) {
              if (actionType == 1) {
                ToastUtils.show(activity, "添加待办邮件成功");
              } else {
                ToastUtils.show(activity, "设置成功");
              }
              // The to-do list reloads to show the new pending state. Other lists patch the item
              // in place: pending "1", complete "0", and mark 待处理 unless noDate.
              if (type == TYPE.TODO) { // 刷新列表
                recyclerView.autoRefresh(false, 500);
              } else {
                mailAdapter.getItems().get(position).setIs_pending("1");
                mailAdapter.getItems().get(position).setIs_complete("0");
                if (!noDate) {
                  mailAdapter.getItems().get(position).setMark("待处理");
                }
                mailAdapter.notifyItemChanged(position);
              }
              // Returning here skips the shared removeItem at the end.
              return;
            } else if (actionType == 3) {
              shineButton.setVisibility(View.VISIBLE);
              shineButton.setChecked(true);
              shineButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                  shineButton.setVisibility(View.GONE);
                }
              }, 2000);
              // A completed mail leaves the to-do list, but in the other lists it stays with its
              // complete flag set.
              if (type == TYPE.TODO) {
                mailAdapter.removeItem(holder, position);
              } else {
                mailAdapter.getItems().get(position).setIs_complete("1");
                mailAdapter.notifyItemChanged(position);
              }
              return;
            } else if (actionType == 4) {
              // 待办邮件删除后不从待办列表中移除
              ToastUtils.show(activity, "邮件已移至 [已删除]");
              // In the other lists a soft-deleted mail falls through to removeItem. Action 5
              // always falls through and removes the row.
              if (type == TYPE.TODO) {
                mailAdapter.getItems().get(position).setIs_delete("1");
                mailAdapter.notifyItemChanged(position);
                return;
              }
            } else if (actionType == 5) {
              ToastUtils.show(activity, "删除成功");
            }
            mailAdapter.removeItem(holder, position);
          } else if (response.getCode() == -2) {
            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
              @Override
              public void onFinished() {
                submitMailAction(holder, item, position, url, actionType, vals, noDate);
              }
            });
          } else {
            // Any other code shows the server message, and the row is left unchanged.
            ToastUtils.show(activity, response.getMsg());
          }
        } catch (JSONException e) {
          // A response that fails to parse as JSON only shows a generic data error.
          ToastUtils.show(activity, "服务器返回数据错误");
          e.printStackTrace();
        }
      }

      @Override
      public void logError(String s) {
        super.logError(s);
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
        dismissDialog();
      }
    });
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  protected void requestPage(int curpage) {
    // The receive list sends its filters as "1"/"0" flags, and the to-do list sends pending_type.
    // The sent list sends only search_type and page. Example: the receive list with the attachment
    // segment sends un_read "0", vote "0", has_slave "1".
    Map<String, Object> vals = new HashMap<>();
    if (type == TYPE.RECEIVE) {
      // 收件
      vals.put("un_read", unreadFilter ? "1" : "0");
      vals.put("vote", voteFilter ? "1" : "0");
      vals.put("has_slave", hasSlaveFilter ? "1" : "0");
    } else if (type == TYPE.TODO) {
      // 待办
      vals.put("pending_type", pendingType);
    }
    vals.put("search_type", searchType);
    vals.put("page", curpage);
    // On success the raw string goes to loadData; a logged error marks the load as failed.
    DataManage.request("/mail_app_index", true, null, vals, new RequestCallBack() {
      @Override
      public void onNext(String s) {
        super.onNext(s);
        loadData(s);
      }

      @Override
      public void logError(String s) {
        super.logError(s);
        onLoadFailed();
      }
    });
  }

  @Override
  protected ListEntityImpl<MailList.MailItem> parseResponse(String s) throws HttpResponseResultException {
    return Parser.parseObject(new MailList(), s);
  }

  @Override
  protected void onEntityParsed(ListEntityImpl<MailList.MailItem> entity) {
    // Every parsed page posts the MailList with status 1 under tag mail_unread_pending_count,
    // whatever the type. Only the receive list then goes on to announce new mail.
    AndroidBUSBean androidBUSBean = new AndroidBUSBean(1);
    MailList mailList = (MailList) entity;
    androidBUSBean.setObject(mailList);
    EventBus.getDefault().post(androidBUSBean, "mail_unread_pending_count");
    if (type != TYPE.RECEIVE) return;
    // A positive getReceiveTotals shows a toast such as 收到3封新邮件 for 3. The toast is posted through
    // the view's queue rather than shown inline.
    final int totals = mailList.getReceiveTotals();
    if (totals > 0) {
      mRlScreen.post(new Runnable() {
        @Override
        public void run() {
          ToastUtils.show(activity, "收到" + totals + "封新邮件");
        }
      });
    }
  }

  @Override
  protected void onRequestError(int code, String msg) {
    // Code -2 asks for login again and refreshes once it finishes. The base handling still runs
    // for every code.
    if (code == -2) {
      LoginUtils.showOfflineAlert(activity, msg, new LoginResultListener() {
        @Override
        public void onFinished() {
          refresh();
        }
      });
    }
    super.onRequestError(code, msg);
  }

  @Override
  public void onViewClicked(View view) {
    // Search opens with the current searchType and type. The fail-tip close button hides that tip.
    // The base handler runs after either.
    if (view.getId() == mTvSearch.getId()) {
      MailSearchFragment.open(activity, searchType, type);
    } else if (view.getId() == mBtnFail.getId()) {
      mLlFailTip.setVisibility(View.GONE);
    }
    super.onViewClicked(view);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    this.hidden = hidden;
  }

  public void toggleScreen() {
    // Ignored while hidden. Closing the filter bar clears the selection and filters, then reloads.
    // Opening it selects the first segment through clickSegment.
    if (hidden) return;
    boolean screen = mRlScreen.getVisibility() == View.VISIBLE;
    mRlScreen.setVisibility(screen ? View.GONE : View.VISIBLE); // 反向
    if (screen) {
      mSegScreen.clearSelection();
      resetFilters();
      refresh();
    } else {
      mSegScreen.clickSegment(0);
    }
  }

  private void resetFilters() {
    // Restores the unfiltered state that requestPage and the adapter's onItemClick read.
    unreadFilter = voteFilter = hasSlaveFilter = false;
    pendingType = "all";
  }

  @Override
  protected void onItemClick(View view, MailList.MailItem item, int position) {
  }

  private void showSucceedTip(String msg) {
    // Shows msg in the success tip for three seconds, then hides it.
    mTvSucceed.setText(msg);
    mLlSucceedTip.setVisibility(View.VISIBLE);
    mLlSucceedTip.postDelayed(new Runnable() {
      @Override
      public void run() {
        mLlSucceedTip.setVisibility(View.GONE);
      }
    }, 3000);
  }

  private void showFailTip() {
    mLlFailTip.setVisibility(View.VISIBLE);
  }

  @Subscriber(tag = "mail_refresh")
  protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
    String msg = (String) androidBUSBean.getObject();
    switch (androidBUSBean.getStatus()) {
      case 0:
        if (!TextUtils.isEmpty(msg))
          showSucceedTip(msg);
        recyclerView.autoRefresh(false, 500);
        break;
      case 1:
        if (TextUtils.equals(msg, searchType))
          recyclerView.autoRefresh(false, 500);
        break;
    }
  }
}
