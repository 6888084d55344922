/*
 * Runs a mail keyword search and lets the user act on each result row. A query typed into the
 * search title is stored in keyWords and triggers refresh(); requestPage posts search_type,
 * key_words and page to /mail_app_index and hands the raw reply to loadData. Row actions from
 * MailListAdapter go through showPendingSheet, markComplete or deleteMail, which build a parameter
 * map and pick an action code. sendAction posts that map, then reloads the list, patches the row
 * in place or removes it, depending on the code and on mailType. Both onRequestError and
 * sendAction show the offline-login alert for code -2 and repeat their work once it finishes.
 */
package cn.fenletro.hrbp.feature.mail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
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
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.SwipeItemLayout;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.shinebuttonlib.LikeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

/**
 * 搜索邮件
 */

public class MailSearchFragment extends LsBaseListRecyclerViewFragment<MailList.MailItem> {
    /**
     * Key under which open() stores the search type and readIntentExtras reads it back; the two
     * must stay in step.
     */
    public static final String SEARCH_TYPE_KEY = "search_type";
    /**
     * Key for the MailListFragment.TYPE value; readIntentExtras casts it back with
     * getSerializableExtra, so it must be stored as that enum.
     */
    public static final String MAIL_TYPE_KEY = "mail_type";
    /**
     * The first refresh() call only sets the empty layout to error type 4 and sends no
     * request. Every later call goes through super.refresh().
     */
    boolean initialEmptyState = true;
    /**
     * Sent as search_type on every search, passed to MailDetailFragment on a row click, and sent
     * as mail_type on a permanent delete.
     */
    private String searchType;          //搜索的类型
    private MailListFragment.TYPE mailType;           //数据from的类型
    /**
     * Stays null until the first non-empty query, so any request made before that sends a null
     * key_words.
     */
    private String keyWords;            //搜索关键词
    /**
     * The same adapter is kept so that sendAction can edit items by position and remove rows after
     * a request succeeds.
     */
    private MailListAdapter mailListAdapter;
    @BindView(id = R.id.shine_button)
    private LikeView shineButton;
    /**
     * One picker instance is reused each time the custom-time option is chosen.
     */
    private DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
    /**
     * Makes the first onResume skip refresh(), because the screen has no query yet at that point.
     */
    private boolean firstResume = true;

    public static void open(Activity activity, String searchType, MailListFragment.TYPE mailType) {
        Map<String, Object> map = new HashMap<>(1);
        map.put(SEARCH_TYPE_KEY, searchType);
        map.put(MAIL_TYPE_KEY, mailType);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.MAIL_SEARCH);
    }

    @Override
    protected void readIntentExtras() {
        searchType = getActivityIntent().getStringExtra(SEARCH_TYPE_KEY);
        // Cast directly from the serializable extra; any other stored type would throw
        // ClassCastException here.
        mailType = (MailListFragment.TYPE) getActivityIntent().getSerializableExtra(MAIL_TYPE_KEY);
        // The fields are filled before the base class runs, so anything it does next can already
        // read them.
        super.readIntentExtras();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Clears the left-button listener; leaving the screen goes through the search bar's cancel
        // instead, which calls onBackPressed.
        getTitleBuilder().setLeftClickListener((View.OnClickListener) null);
        SearchUtils.setupSearchTitle(getTitleBuilder(), activity, "", "找邮件", new SearchUtils.OnSearchListener() {
            @Override
            public void onSearch(String keyWords) {
                hideKeyboard();
                // Empty queries are ignored, so the previous keyword and its results stay as they
                // were.
                if (!TextUtils.isEmpty(keyWords)) {
                    MailSearchFragment.this.keyWords = keyWords;
                    // Because refresh() is overridden below, the very first call only changes the
                    // empty layout; the first query reaches the server only if something has
                    // already called refresh() once.
                    refresh();
                }
            }

            @Override
            public void onCancel() {
                activity.onBackPressed();
            }
        });
        // This text and image are shown when a search returns no rows.
        emptyLayout.setNoDataContent("未搜到相关结果");
        emptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);
    }

    @Override
    protected LsBaseRecyclerViewAdapter<MailList.MailItem> createAdapter() {
        // Adds the swipe touch handler each time createAdapter runs, so the rows can be swiped
        // open to reveal their actions.
        recyclerView.getRecyclerView().addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mailListAdapter = new MailListAdapter(recyclerView.getRecyclerView(), new ArrayList<>(), activity, mailType);
        mailListAdapter.setClickListener(new OnMailClickListener() {
            @Override
            public void onCreateTodo(LsBaseRecyclerAdapterHolder holder, MailList.MailItem mailItem, int pos) {
                showPendingSheet(holder, mailItem, pos, true);
            }

            @Override
            public void onEditRemind(LsBaseRecyclerAdapterHolder holder, MailList.MailItem mailItem, int position) {
                // false means edit an existing reminder, which becomes action code 2.
                showPendingSheet(holder, mailItem, position, false);
            }

            @Override
            public void onMarkComplete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem mailItem, int position) {
                markComplete(holder, mailItem, position);
            }

            @Override
            public void onItemClick(MailList.MailItem mailItem) {
                // Opens the detail screen with the row's id and source and with this screen's
                // searchType.
                MailDetailFragment.startMailDetail(MailSearchFragment.this.activity, mailItem.getId(), "", searchType, mailItem.getSource());
            }

            @Override
            public void onDelete(LsBaseRecyclerAdapterHolder lsBaseRecyclerAdapterHolder, MailList.MailItem mailItem, int i) {
                deleteMail(lsBaseRecyclerAdapterHolder, mailItem, i);
            }

            @Override
            public void onAvatarClick(MailList.MailItem mMailItem) {
                super.onAvatarClick(mMailItem);
                if (mailType == MailListFragment.TYPE.RECEIVE) {
                    //收件箱，查看发件人信息
                    EmployeeInfoFragment.openEmployeeInfo(activity, mMailItem.getCreator_id());
                } else if (mailType == MailListFragment.TYPE.TODO) {
                    //待办，我发送的看收件人， 我收到的看发件人
                    if (TextUtils.equals(mMailItem.getSource(), "send")) {
                        EmployeeInfoFragment.openEmployeeInfo(activity, mMailItem.getReceive_id());
                    } else {
                        EmployeeInfoFragment.openEmployeeInfo(activity, mMailItem.getCreator_id());
                    }
                } else {
                    //发件箱，查看收件人信息
                    EmployeeInfoFragment.openEmployeeInfo(activity, mMailItem.getReceive_id());
                }
            }
        });
        return mailListAdapter;
    }

    /**
     * Left empty because row taps are handled by the adapter's own OnMailClickListener.onItemClick
     * above.
     */
    @Override
    protected void onItemClick(View view, MailList.MailItem item, int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            // Every resume after the first reloads the current search.
            refresh();
        }
        firstResume = false;
    }

    @Override
    protected void refresh() {
        if (initialEmptyState) {
            initialEmptyState = false;
            // On the first call the list is not loaded; only error type 4 is set on the empty
            // layout.
            emptyLayout.setErrorType(4);
        } else {
            super.refresh();
        }
    }

    @Override
    protected void requestPage(int page) {
        // page comes from the caller; keyWords is whatever the last non-empty query stored.
        Map<String, Object> param = new HashMap<>(3);
        param.put("search_type", searchType);
        param.put("key_words", keyWords);
        param.put("page", page);
        DataManage.request("/mail_app_index", true, null, param, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                // The raw JSON goes to loadData, while transport errors go to onLoadFailed.
                loadData(t);
            }

            @Override
            public void logError(String e) {
                super.logError(e);
                onLoadFailed();
            }
        });
    }

    @Override
    protected void onRequestError(int i, String s) {
        // Code -2 opens the offline alert, and a refresh runs once it finishes; the base handler
        // below runs for every code, including -2.
        if (i == -2) {
            LoginUtils.showOfflineAlert(activity, s, new LoginResultListener() {
                @Override
                public void onFinished() {
                    refresh();
                }
            });
        }
        super.onRequestError(i, s);
    }

    @Override
    protected ListEntityImpl<MailList.MailItem> parseResponse(String t) throws HttpResponseResultException {
        return Parser.parseObject(new MailList(), t);
    }

    /**
     * 标记完成
     */
    private void markComplete(LsBaseRecyclerAdapterHolder holder, MailList.MailItem mailItem, int position) {
        Map<String, Object> param = new HashMap<>();
        ArrayList<Integer> mailIds = new ArrayList<>();
        // The id is sent as a one-element list under mail_ids, the same shape deleteMail uses.
        mailIds.add(Integer.valueOf(mailItem.getId()));
        param.put("mail_ids", mailIds);
        String url = "/mail_set_complete";
        // Code 3 skips the loading dialog in sendAction and plays the shine animation on success.
        postAction(holder, mailItem, position, url, 3, param);
    }

    /**
     * 提醒时间
     */
    private void showPendingSheet(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem mailItem, final int position, final boolean isAdd) {
        final String url = "/mail_app_add_pending";
        final int actionType = isAdd ? 1 : 2;
        // One map is shared by every option in the sheet, and each choice sets "type": 1 for
        // tomorrow, 2 for the day after, 3 for next Monday, 4 for a custom time, 5 for no date.
        final Map<String, Object> params = new HashMap<>();
        params.put("mail_id", mailItem.getId());
        ActionSheetDialog dialog = new ActionSheetDialog(activity)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("设置待办提醒时间")
                .addItem("明天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        params.put("type", "1");
                        postAction(holder, mailItem, position, url, actionType, params);
                    }
                })
                .addItem("后天", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        params.put("type", "2");
                        postAction(holder, mailItem, position, url, actionType, params);
                    }
                })
                .addItem("下周一", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        params.put("type", "3");
                        postAction(holder, mailItem, position, url, actionType, params);


                    }
                })
                .addItem("自定义时间", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        /* 出现日期时间选择器 */
                        dateTimePickerDialog.show(getFragmentManager(), 2,
                                DateUtils.getCurrentTimeMillis(), "", "", 3, false,
                                new DateTimePickerDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelected(long milliseconds, String dateTimeStr, String source, String viewTag) {
                                        params.put("type", "4");
                                        // Only the custom option sends deal_date, filled with the
                                        // picker's formatted date-time string.
                                        params.put("deal_date", dateTimeStr);
                                        postAction(holder, mailItem, position, url, actionType, params);
                                    }
                                });
                    }
                });
        if (isAdd) {
            dialog.addItem("无日期", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    params.put("type", "5");
                    // Calls sendAction directly with isNoDateTime true, so on success the row is
                    // flagged pending but its mark text is not set.
                    sendAction(holder, mailItem, position, url, actionType, params, true);

                }
            });
        }
        dialog.show();

    }

    private void deleteMail(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem mailItem, final int position) {


        final Map<String, Object> params = new HashMap<>();
        ArrayList<Integer> mailIds = new ArrayList<>();
        mailIds.add(Integer.valueOf(mailItem.getId()));
        // The same mail_ids map is used for both delete paths.
        params.put("mail_ids", mailIds);

        // A mail already flagged as deleted needs a confirmation sheet and is then removed for
        // good with code 5; any other mail is soft-deleted with code 4 right away, without asking.
        if (mailItem.isDelete()) {
            //彻底删除
            new ActionSheetDialog(activity)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("邮件彻底删除后将不可恢复")
                    .addItem("彻底删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            // Only a permanent delete also sends the screen's searchType as
                            // mail_type.
                            params.put("mail_type", searchType);
                            postAction(holder, mailItem, position, "/mail_delete", 5, params);

                        }
                    }).show();
        } else {
            postAction(holder, mailItem, position, "/mail_mail_soft_delete", 4, params);
        }

    }

    /**
     * 点击事件的网络请求
     */
    private void postAction(LsBaseRecyclerAdapterHolder holder, MailList.MailItem mailItem, int position, String url, int actionCode, Map<String, Object> params) {

        // Every caller except the no-date option goes through here, so isNoDateTime is false for
        // them.
        sendAction(holder, mailItem, position, url, actionCode, params, false);
    }

    /**
     * 发送点击事件
     *
     * @param isNoDateTime 无日期时为true
     */
    private void sendAction(final LsBaseRecyclerAdapterHolder holder, final MailList.MailItem mailItem, final int position, final String url, final int actionCode, Map<String, Object> params, final boolean isNoDateTime) {

        if (actionCode != 3) {
            // The mark-complete action (code 3) shows no loading dialog; dismissDialog in
            // onCompleted still runs for every code.
            showDialog(R.string.loading);
        }
        DataManage.request(url, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    // Code 0 is success, -2 means the session is offline, and any other code just
                    // shows the server's message.
                    if (response.getCode() == 0) {
                        //请求成功
                        if (actionCode == 1 || actionCode == 2) {
                            //来自Adapter的更多操作，不需要移除  只提示
                            if (actionCode == 1) {
                                ToastUtils.show(activity, "添加待办邮件成功");
                            } else {
                                ToastUtils.show(activity, "设置成功");
                            }

                            if (mailType == MailListFragment.TYPE.TODO) {
                                recyclerView.autoRefresh(false, 500);
                            } else {
                                mailListAdapter.getItems().get(position).setIs_pending("1");
                                mailListAdapter.getItems().get(position).setIs_complete("0");
                                if (!isNoDateTime) {
                                    mailListAdapter.getItems().get(position).setMark("待处理");
                                }
                                mailListAdapter.notifyItemChanged(position);
                            }
                            // Returning here skips the removeItem call at the end of the success
                            // branch.
                            return;
                        } else if (actionCode == 3) {
                            //标记完成的时候
                            shineButton.setVisibility(View.VISIBLE);
                            shineButton.setChecked(true);
                            // The shine button is shown and checked, then hidden 2000 ms later.
                            shineButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shineButton.setVisibility(View.GONE);
                                }
                            }, 2000);
                            if (mailType == MailListFragment.TYPE.TODO) {
                                mailListAdapter.removeItem(holder, position);
                            } else {
                                mailListAdapter.getItems().get(position).setIs_complete("1");
                                mailListAdapter.notifyItemChanged(position);
                            }
                            return;
                        } else if (actionCode == 4) {
                            //软删除
                            ToastUtils.show(activity, "邮件已移至 [已删除]");
                            if (mailType == MailListFragment.TYPE.TODO) {
                                mailListAdapter.getItems().get(position).setIs_delete("1");
                                mailListAdapter.notifyItemChanged(position);
                                return;
                            }
                        } else if (actionCode == 5) {
                            ToastUtils.show(activity, "删除成功");
                        }
                        mailListAdapter.removeItem(holder, position);
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                // Resends the same url, code, params and position after the login
                                // alert finishes.
                                sendAction(holder, mailItem, position, url, actionCode, params, isNoDateTime);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed as JSON shows a generic server-data error and
                    // changes no row.
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String e) {
                super.logError(e);

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The loading dialog is dismissed here rather than in onNext, so it also closes
                // when the reply is an error.
                dismissDialog();
            }
        });

    }

}
