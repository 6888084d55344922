/*
 * Shows a salary bill for a chosen pay period. loadData first fetches the list of periods, picks
 * the first one and calls loadSalaryBill. That request's success goes to the inherited
 * handleResponse, for which this class supplies parseResponse, which turns the body into a
 * SlipList, and bindData, which rebuilds the content area from it. The period can later change
 * from the popup opened by tapping the month view, or from a 'message_salary' event with status 4.
 * Both paths set selectedMonth, update the month text and reload the bill, so monthList and
 * selectedMonth are the state these paths share.
 */
package cn.fenletro.hrbp.feature.user.code;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.slip.SlipItem;
import cn.fenletro.hrbp.bean.slip.SlipList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.popup.ListPopup;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserPaySlipFragment extends LsBaseSimpleFragment {

    @BindView(click = true, id = R.id.tv_time)
    private TextView mTvMonth;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.tv_total)
    private TextView mTvTotal;

    @BindView(id = R.id.tv_formula)
    private TextView mTvFormal;

    @BindView(id = R.id.ll_content)
    private LinearLayout mLlContent;

    /**
     * Period currently shown and sent as the salary_period parameter by loadSalaryBill; it is
     * replaced by the first loaded period, by a popup pick or by a status 4 event.
     */
    private String selectedMonth;

    /**
     * Rebuilt on every tap of the month view, so its items always match the current monthList.
     */
    protected ListPopup listPopup;

    /**
     * Stays null until the period request succeeds with code 0; onClick checks for null, so no
     * popup opens before that.
     */
    private List<String> monthList;

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException{
        // bindData casts entity to SlipList, so this parser and those casts must change together.
        return parseSlipList(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_slip;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bg_white_arrow_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // arrow would have empty bounds and not appear; here the bounds are a square whose side is
        // DensityUtils.a(mContext, 12.0F).
        drawable.setBounds(0, 0, DensityUtils.a(mContext, 12.0F), DensityUtils.a(mContext, 12.0F));
        mTvMonth.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void loadData() {
        // The period request runs first, and the bill request only starts after it succeeds with
        // at least one period.
        DataManage.request("/app_get_salary_period", true, null, null, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(response);
                    // Code 0 means the data object is read: each entry of its salary_period array
                    // becomes one string in monthList, in server order.
                    if (commonHttpPostResponse.getCode() == 0) {
                        // A fresh list is built on each success, so a reload never appends to
                        // earlier periods.
                        monthList = new ArrayList<>();
                        JSONObject jsonObject = (JSONObject) commonHttpPostResponse.getData();
                        if (jsonObject != null) {
                            JSONArray data = jsonObject.optJSONArray("salary_period");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    monthList.add(data.getString(i));
                                }
                            }
                        }
                        // The first period is shown by default; when none came back, the data
                        // object's message is toasted if that object exists and the page closes,
                        // since there is no bill to load.
                        if (monthList.size() > 0) {
                            selectedMonth = monthList.get(0);
                            mTvMonth.setText(selectedMonth);
                            loadSalaryBill();
                        } else {
                            if (jsonObject != null) {
                                ToastUtils.show(mContext, jsonObject.optString("msg"));
                            }
                            finish();
                        }
                    } else {
                        // A non-zero code shows the error state, toasts the server message and
                        // passes both code and message to the inherited handleErrorCode.
                        showNetworkError();
                        ToastUtils.show(mContext, commonHttpPostResponse.getMsg().toString());
                        handleErrorCode(commonHttpPostResponse.getCode(), commonHttpPostResponse.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                showNetworkError();
            }
        });
    }

    /**
     * Requests the bill for selectedMonth, so callers must set selectedMonth first, as loadData,
     * the popup pick and the event handler each do.
     */
    private void loadSalaryBill() {
        Map<String, Object> params = new HashMap<>();
        params.put("salary_period", selectedMonth);
        DataManage.request("/app_get_salary_bill", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Success is handed to the inherited handleResponse, for which this class supplies
                // parseResponse and bindData.
                handleResponse(response);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                showNetworkError();
            }
        });
    }

    /**
     * Fills a new SlipList from the response with Parser.parseObject; the declared
     * HttpResponseResultException passes up to the caller.
     */
    protected SlipList parseSlipList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SlipList(), response);
    }


    /**
     * Rebuilds the whole content area from the parsed bill. The casts of entity match the
     * SlipList type that parseResult returns.
     */
    @Override
    protected void bindData() {
        mTvTitle.setText(((SlipList) entity).getName());
        mTvTotal.setText(((SlipList) entity).getMoney());
        mTvFormal.setText(((SlipList) entity).getFormula());

        // Clearing first keeps a reload for another period from stacking new cards under the old
        // ones.
        mLlContent.removeAllViews();
        // Sizes are computed once per bind with DensityUtils.a and shared by all cards: the border
        // width insets the title and lifts the formula, the content margin spaces the cards, the
        // item margin pads each row list, and the title and row heights are fixed.
        final int borderWidth = DensityUtils.a(mContext, 1.0F);
        final int contentMarginWidth =  DensityUtils.a(mContext, 10.0F);
        final int itemMarginWidth =  DensityUtils.a(mContext, 15.0F);
        final int itemTitleHeight = DensityUtils.a(mContext, 30.0F);
        final int subItemHeight = DensityUtils.a(mContext, 40.0F);

        final List<SlipItem> list = ((SlipList) entity).getSlipList();
        for (int i = 0; i < list.size(); i++) {
            SlipItem slipItem = list.get(i);

            // Each SlipItem becomes one vertical card on the bordered background, holding a title
            // bar, then an optional divider, then a list of rows.
            LinearLayout itemContentLayout = new LinearLayout(mContext);
            itemContentLayout.setOrientation(LinearLayout.VERTICAL);
            itemContentLayout.setBackgroundResource(R.drawable.bg_white_gray_border);
            //item 标题栏
            BabushkaText itemTitle = new BabushkaText(mContext);
            itemTitle.setBackgroundColor(Color.parseColor("#f5fdff"));
            itemTitle.setGravity(Gravity.CENTER);
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            itemTitle.reset();

            // The title text always appears; the bracketed amount, formatted by
            // Utils.formatDecimal with the pattern 0.00, is added only when getMoney is not NaN,
            // giving the form 'title ( amount )'.
            itemTitle.addPiece(new BabushkaText.Piece.Builder(slipItem.getTitle())
                    .textColor(Color.parseColor("#838383"))
                    .build());

            if(!slipItem.getMoney().equals(Double.NaN)) {
                itemTitle.addPiece(new BabushkaText.Piece.Builder(" ( ")
                        .textColor(Color.parseColor("#838383"))
                        .build());

                itemTitle.addPiece(new BabushkaText.Piece.Builder(Utils.formatDecimal(slipItem.getMoney(), "0.00"))
                        .textColor(Color.parseColor("#0a0a0a"))
                        .build());
                itemTitle.addPiece(new BabushkaText.Piece.Builder(" )")
                        .textColor(Color.parseColor("#838383"))
                        .build());
            }
            itemTitle.display();
            LinearLayout.LayoutParams lpItemTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemTitleHeight);
            // No bottom margin, so the title sits directly on what follows, while the border-width
            // inset on the other three sides leaves the card's border visible around it.
            lpItemTitle.setMargins(borderWidth, borderWidth, borderWidth, 0);
            itemContentLayout.addView(itemTitle, lpItemTitle);

            //item 列表
            LinearLayout itemListLayout = new LinearLayout(mContext);
            itemListLayout.setOrientation(LinearLayout.VERTICAL);
            itemListLayout.setPadding(itemMarginWidth, 0, itemMarginWidth, 0);
            final List<SlipItem.Item> subItems = slipItem.getItemList();
            // The divider under the title exists only when there are rows, so an item with no rows
            // shows just its title bar.
            if(subItems.size() > 0) {
                //分割线
                View divider = new View(mContext);
                divider.setBackgroundColor(AppContext.getInstance().getResources().getColor(R.color.divider_color));
                itemContentLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }

            for (int j = 0; j < subItems.size(); j++) {
                // Dividers go only between rows: n rows get n - 1 dividers here, so 3 rows get 2,
                // plus the one under the title.
                if(j > 0) {
                    //分割线
                    View divider = new View(mContext);
                    divider.setBackgroundColor(AppContext.getInstance().getResources().getColor(R.color.divider_color));
                    itemListLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
                SlipItem.Item subItem = subItems.get(j);
                // Each row is a fixed-height RelativeLayout with the name vertically centred at
                // the left, the amount centred in the row, and the formula, if any, at the bottom
                // right in smaller text.
                RelativeLayout subItemContentLayout = new RelativeLayout(mContext);

                //项名称
                TextView tvName = new TextView(mContext);
                tvName.setText(subItem.getName());
                tvName.setTextColor(Color.parseColor("#838383"));
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpName.addRule(RelativeLayout.CENTER_VERTICAL);
                subItemContentLayout.addView(tvName, lpName);

                //项金额
               TextView tvMoney = new TextView(mContext);
                // The row amount is set as getMoney returns it, with none of the formatting the
                // title amount gets.
                tvMoney.setText(subItem.getMoney());
                tvMoney.setTextColor(Color.parseColor("#0a0a0a"));
                tvMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                final RelativeLayout.LayoutParams lpMoney = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpMoney.addRule(RelativeLayout.CENTER_IN_PARENT);
                subItemContentLayout.addView(tvMoney, lpMoney);

                //项算法
                if(!StringUtils.a(subItem.getFormula())) {
                    TextView tvFormula = new TextView(mContext);
                    tvFormula.setText(subItem.getFormula());
                    tvFormula.setTextColor(Color.parseColor("#838383"));
                    tvFormula.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    final RelativeLayout.LayoutParams lpFormula = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpFormula.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpFormula.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpFormula.setMargins(0, 0, 0, borderWidth);
                    subItemContentLayout.addView(tvFormula, lpFormula);
                }
                itemListLayout.addView(subItemContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subItemHeight));
            }

            itemContentLayout.addView(itemListLayout,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final LinearLayout.LayoutParams lpItemContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Cards get side and top margins but none at the bottom, so the gap between cards
            // comes from each card's top margin.
            lpItemContent.setMargins(contentMarginWidth, contentMarginWidth, contentMarginWidth, 0);
            mLlContent.addView(itemContentLayout, lpItemContent);
        }

        // With no items the content area stays empty, and the bill's own message is toasted
        // instead.
        if(list.size() == 0) {
            ToastUtils.show(mContext, ((SlipList) entity).getMsg());
        }
    }

    @Override
    public void onClick(View view) {
        // the month list is only available once the salary periods have been loaded
        if (view.getId() == mTvMonth.getId() && monthList != null) {
            // The selected state is cleared in the dismiss listener, which covers both a pick and
            // any other way the popup closes.
            mTvMonth.setSelected(true);
            ListPopup.Builder builder = new ListPopup.Builder(mContext);
            for (String item : monthList) {
                // Each entry uses the period as both key and label, so the key read back on click
                // is the period text itself.
                builder.addItem(item, item);
            }
            listPopup = builder.build();
            listPopup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    // A pick closes the popup, then shows and loads that period; picking the
                    // period already shown loads it again.
                    listPopup.dismiss();
                    selectedMonth = event.getKey();
                    mTvMonth.setText(selectedMonth);
                    loadSalaryBill();
                }
            });
            listPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTvMonth.setSelected(false);
                }
            });
            listPopup.showPopupWindow();
        }
        super.onClick(view);
    }

    //eventBus regist
    @Override
    public void onStart() {
        // This is paired with the unregister in onStop, so period events arrive only while the
        // page is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    //eventBus unregist
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag  = "message_salary")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        // Only status 4 is handled under this tag, and its payload must be a String because of the
        // cast below.
        switch (androidBUSBean.getStatus()) {
            case 4:
                final String month = (String) androidBUSBean.getObject();
                if(!StringUtils.a(month)) {
                    // A four-character value gets a fixed suffix appended, and any other value
                    // that passes the check is used as it is; both cases then update the month
                    // text and reload the bill.
                    if (month.length() == 4) {
                        selectedMonth = month + "-年终奖";
                    } else {
                        selectedMonth = month;
                    }
                    mTvMonth.setText(selectedMonth);
                    loadSalaryBill();
                }
                break;
        }
    }
}
