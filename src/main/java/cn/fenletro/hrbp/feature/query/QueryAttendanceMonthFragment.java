/*
 * Shows attendance statistics for one month, chosen from the current month and the four before it.
 * The screen has an attendance text, a top list and a bottom list of figures, and a leave-detail
 * list placed beside one row of the top list. initViews builds the month options and sets
 * selectedMonth, and loadData sends that month as ymonth. parseResponse turns the reply into a
 * MonthItemList. bindData fills the three list adapters, then, once layout has run, positions and
 * sizes the right list and aligns the number columns of the other two. Choosing a month in the
 * popup replaces selectedMonth and reloads.
 */
package cn.fenletro.hrbp.feature.query;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.query.MonthItemList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.query.support.QueryAttendanceDetailAdapter;
import cn.fenletro.hrbp.feature.query.support.QueryAttendanceMonthAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.popup.ListPopup;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class QueryAttendanceMonthFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.nsv_top)
    private NoScrollListView mLvTop;
    @BindView(id = R.id.nsv_bottom)
    private NoScrollListView mLvBottom;
    @BindView(id = R.id.nsv_right)
    private NoScrollListView mLvRight;
    @BindView(id = R.id.ll_data)
    private ViewGroup mLlData;
    @BindView(id = R.id.tv_attendance)
    private TextView mTvAttendance;
    @BindView(id = R.id.tv_month, click = true)
    private TextView mBtnMonth;

    private LinkedHashMap<String, String> monthOptions;
    private ListPopup monthPopup;
    private String selectedMonth;
    private QueryAttendanceMonthAdapter topAdapter;
    private QueryAttendanceMonthAdapter bottomAdapter;
    private QueryAttendanceDetailAdapter detailAdapter;

    /**
     * Static, so the values are shared across instances; initViews sets them and the runnable
     * posted in bindData reads them.
     */
    private static int topOffset;
    private static int columnGap;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_month;
    }

    @Override
    protected void initViews(View container) {
        topOffset = DensityUtils.a(mContext, 40);
        columnGap = DensityUtils.a(mContext, 10);
        // 选择月份箭头
        Drawable rightDrawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bg_blue_arrow_selector);
        rightDrawable.setBounds(0, 0, DensityUtils.a(mContext, 12), DensityUtils.a(mContext, 12));
        mBtnMonth.setCompoundDrawables(null, null, rightDrawable, null);
        // 初始化日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat cnFormat = new SimpleDateFormat("yyyy年MM月");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        selectedMonth = format.format(c.getTime());
        mBtnMonth.setText(selectedMonth);
        monthOptions = new LinkedHashMap<>();
        // Starts at the current month and steps back one month at a time, crossing year boundaries
        // through Calendar. The LinkedHashMap keeps insertion order, so the popup lists the newest
        // month first.
        for (int i = 0; i < 5; i++) { // 列出五个月
            monthOptions.put(format.format(c.getTime()), cnFormat.format(c.getTime()));
            c.add(Calendar.MONTH, -1);
        }

        super.initViews(container);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("ymonth", selectedMonth);
        DataManage.request("/adapp_statistic_employee_monthad", true, null,
                params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    @Override
    protected Entity parseResponse(String str) throws HttpResponseResultException{
        return parseMonthItemList(str);
    }

    protected MonthItemList parseMonthItemList(String str) throws HttpResponseResultException{
        return Parser.parseObject(new MonthItemList(), str);
    }

    protected void showErrorView(int errorLayout) {
        emptyLayout.setErrorType(errorLayout);
        // For error type 2 the attendance text and data block are also hidden. bindData makes
        // them visible again.
        if (errorLayout == 2) {
            mTvAttendance.setVisibility(View.GONE);
            mLlData.setVisibility(View.GONE);
            // Type 2 is then shown as error type 3.
            emptyLayout.setErrorType(3);
        }
    }

    @Override
    protected void bindData() {
        // Undoes the hiding done by showErrorView, so a successful load after an error makes the
        // data visible again.
        mLlData.setVisibility(View.VISIBLE);
        mTvAttendance.setVisibility(View.VISIBLE);
        mTvAttendance.setText(((MonthItemList) entity).getAttendanceStr());
        // List 数据填充
        topAdapter = new QueryAttendanceMonthAdapter(mLvTop, ((MonthItemList) entity).getUpList(), R.layout.item_query_month);
        mLvTop.setAdapter(topAdapter);
        bottomAdapter = new QueryAttendanceMonthAdapter(mLvBottom, ((MonthItemList) entity).getDownList(), R.layout.item_query_month);
        mLvBottom.setAdapter(bottomAdapter);
        detailAdapter = new QueryAttendanceDetailAdapter(mLvRight, ((MonthItemList) entity).getLeaveList(), R.layout.item_query_detail);
        mLvRight.setAdapter(detailAdapter);
        // Posted so that the list heights are known; before layout, mLvRight.getHeight() returns
        // 0.
        mLvRight.post(new Runnable() {
            @Override
            public void run() {
                // Sums the heights of rows 0 to pos - 1 of the top list, each with its divider,
                // plus half of row pos, starting from topOffset. The result is the vertical middle
                // of row pos. Example: topOffset 80, rows 60 tall, divider 2, pos 2 gives 80 + 62
                // + 62 + 30 = 234. measure(0, 0) passes an UNSPECIFIED spec. A negative pos skips
                // the loop and leaves topOffset.
                int leavePaddingTop = topOffset;
                int pos = ((MonthItemList) entity).getDetailPostion();
                for (int i = 0;i <= pos;i++) {
                    View itemView = topAdapter.getView(i, null, mLvTop);
                    itemView.measure(0, 0);
                    int delta = itemView.getMeasuredHeight() + mLvTop.getDividerHeight();
                    if (i == pos) {
                        delta = (int)(itemView.getMeasuredHeight() / 2f);
                    }
                    leavePaddingTop += delta;
                }
                // to set the right List position
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLvRight.getLayoutParams();
                // Subtracting half the right list's height centers that list on the row middle; a
                // height of 100 with 234 gives a top margin of 184.
                params.setMargins(0,
                        leavePaddingTop - (int)(mLvRight.getHeight() / 2f),
                        0, 0);
                params.width = detailAdapter.getMaxTitleWidth() + columnGap;
                mLvRight.setLayoutParams(params);
                // top and bottom List reset;
                int maxWidth = topAdapter.getMaxNumWidth() > bottomAdapter.getMaxNumWidth() ?
                        topAdapter.getMaxNumWidth() : bottomAdapter.getMaxNumWidth();
                topAdapter.setNumWidth(maxWidth);
                bottomAdapter.setNumWidth(maxWidth);
                int rightPadding = params.width - (maxWidth - topAdapter.getMaxNumWidth());
                mLvTop.setPadding(0, topOffset, rightPadding, 0);
                mLvBottom.setPadding(0, 0, rightPadding, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBtnMonth.getId()) {
            mBtnMonth.setSelected(true);
            // Rebuilt on each click. The chosen key, in yyyy-MM form, becomes both the button text
            // and the request month.
            ListPopup.Builder builder = new ListPopup.Builder(mContext);
            for (Map.Entry<String, String> entry : monthOptions.entrySet()) {
                builder.addItem(entry.getKey(), entry.getValue());
            }
            monthPopup = builder.build();
            monthPopup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    monthPopup.dismiss();
                    selectedMonth = event.getKey();
                    mBtnMonth.setText(selectedMonth);
                    showLoadingDialog();
                    loadData();
                }
            });
            monthPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mBtnMonth.setSelected(false);
                }
            });
            monthPopup.show();
        }
        super.onClick(v);
    }
}
