/*
 * Shows one day's attendance for one organization unit as a pie chart with a three-line center
 * text, plus a grid of per-category counts that open detail pages when tapped. Two fields drive
 * every request and every detail launch: selectedDate and organizeId. initViews reads the user's
 * organization id and calls shiftDate(0), which labels the date and starts loadData; it then loads
 * the department tree into a flat list for the picker popup. Picking a department or pressing an
 * arrow changes one of the two fields and reloads. parseResponse turns the reply into a
 * DepartmentAttendance, and bindData reads that result from the inherited entity field.
 */
package cn.fenletro.hrbp.feature.query;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.query.DepartmentAttendance;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.query.support.QueryAttendanceDepartmentAdapter;
import cn.fenletro.hrbp.feature.query.widget.DepartmentPopup;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class QueryAttendanceDepartmentFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.tv_my_department, click = true)
    private TextView mBtnMyDepartment;

    @BindView(id = R.id.btn_department, click = true)
    private TextView mBtnDepartment;

    @BindView(id = R.id.btn_left, click = true)
    private ImageView mBtnLeft;

    @BindView(id = R.id.btn_right, click = true)
    private ImageView mBtnRight;

    @BindView(id = R.id.tv_select_date)
    private TextView mTvSelectDate;

    @BindView(id = R.id.tv_department_num)
    private TextView mTvDepartmentNum;

    @BindView(id = R.id.chart1)
    private PieChart mChart;

    @BindView(id = R.id.sv_attendance_container)
    private GridView mAttendanceContainer;

    /**
     * Starts at the current moment and moves only in whole days through shiftDate; requests and
     * detail pages send it formatted as yyyy-MM-dd.
     */
    private Date selectedDate = new Date();
    /**
     * Flattened department tree in depth-first preorder, each item carrying its depth; the popup
     * lists the items in this order, so it is empty until the tree request succeeds.
     */
    private List<DepartmentAttendance.StructureItem> structureItems = new ArrayList<>();
    private DepartmentPopup popup;
    private QueryAttendanceDepartmentAdapter adapter;
    /**
     * Taken from UserManager in initViews and replaced when a popup item is chosen; the tree
     * request, the statistics request and both detail launches all read it.
     */
    private int organizeId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_department;
    }

    @Override
    protected void initViews(View container) {
        // 选择部门箭头
        Drawable rightDrawable = AppContext.getInstance().getResources().getDrawable(R.drawable.bg_blue_arrow_selector);
        // setCompoundDrawables draws the drawable at its own bounds, unlike the
        // WithIntrinsicBounds variant, so the bounds must be set first or the arrow may not
        // appear.
        rightDrawable.setBounds(0, 0, DensityUtils.a(mContext, 12), DensityUtils.a(mContext, 12));
        mBtnDepartment.setCompoundDrawables(null, null, rightDrawable, null);
        mBtnDepartment.setText(UserManager.getOrganizeName());

        // pValue is a tenth of the value DensityUtils.b returns, truncated, and the vertical
        // padding is three quarters of that; with 1080 this gives pValue 108 and vertical padding
        // 81.
        int pValue = (int)(DensityUtils.b(mContext) / 10.0);
        int virticalPValue = (int)((pValue*3)/4.0);
        mAttendanceContainer.setPadding(pValue, virticalPValue, pValue, virticalPValue);
        // The chart height scales with pValue as pValue * 50 / 9, so pValue 108 gives 600.
        mChart.getLayoutParams().height = (int)((pValue * 50) / 9.0);
        //饼图设置
        mChart.setDrawHoleEnabled(true);
        // The hole is 60 percent of the pie radius, leaving room for the three-line center text
        // set in bindData.
        mChart.setHoleRadius(60f);
        mChart.setHoleColor(Color.WHITE);
        mChart.setDrawCenterText(true);
        mChart.setRotationEnabled(false);
        mChart.setDrawEntryLabels(false);
        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        // organizeId must be set before shiftDate(0), because shiftDate calls loadData, which
        // sends organizeId; offset 0 keeps the date but still sets the label and starts the first
        // load.
        organizeId = UserManager.getOrganizeId();
        shiftDate(0);
        loadDepartmentTree();
        super.initViews(container);
    }

    /**
     * Requests the tree rooted at organizeId. On code 0 it flattens the tree and labels the button
     * with the root's name and its employee count plus 人. On any other code it passes the code to
     * handleErrorCode and toasts the message. A JSONException is only printed, and a network
     * failure only reaches the base callback.
     */
    private void loadDepartmentTree(){
        Map<String, Object> params = new HashMap<>();
        params.put("organize_id", this.organizeId);
        DataManage.request("/app_organize_tree", true, null,
                params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(response);
                            if (res.getCode() == 0) {
                                JSONObject data = (JSONObject) res.getData();
                                structureItems.clear();
                                // collectDepartments appends to the list it is given and returns
                                // that same list, so the clear on the line above is what stops a
                                // reload from doubling the items.
                                structureItems = collectDepartments(structureItems, data, 0);
                                if (structureItems.size() > 0) {
                                    mBtnDepartment.setText(structureItems.get(0).getName());
                                    mTvDepartmentNum.setText(structureItems.get(0).getEmployee_count() + "人");
                                }
                            } else {
                                handleErrorCode(res.getCode(), res.getMsg());
                                ToastUtils.show(mContext, res.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                    }
                });
    }

    /**
     * Adds the node, then recurses into each element of its branch array with depth pre + 1. A
     * root A whose branches are B (with child C) and D yields A:0, B:1, C:2, D:1. Missing fields
     * become 0 or an empty label through optInt and optString. A branch element that is not an
     * object makes getJSONObject throw, which leaves the items added so far in the list.
     */
    public List<DepartmentAttendance.StructureItem> collectDepartments(List<DepartmentAttendance.StructureItem> list, JSONObject data, int pre) throws JSONException {
        list.add(new DepartmentAttendance.StructureItem(
                data.optInt("id"), data.optString("label"), data.optInt("employee_count"), pre));
        JSONArray branchs = data.optJSONArray("branch");
        if (branchs != null) {
            for (int i = 0; i < branchs.length(); i++) {
                JSONObject next = branchs.getJSONObject(i);
                collectDepartments(list, next, pre + 1);
            }
        }
        return list;
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        String date = DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd");
        params.put("latitude", 2);
        // The start and end dates are equal, so the statistics cover the single selected day.
        params.put("start_at", date);
        params.put("end_at", date);
        params.put("organize_id", organizeId);
        DataManage.request("/attendance_daily_statistic", true, null,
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
                        // Closes the loading dialog that the arrow buttons and the popup selection
                        // open before reloading.
                        dismissDialog();
                    }
                });
    }

    @Override
    protected Entity parseResponse(String str) throws HttpResponseResultException {
        return parseDepartmentAttendance(str);
    }

    protected DepartmentAttendance parseDepartmentAttendance(String str) throws HttpResponseResultException{
        return Parser.parseObject(new DepartmentAttendance(), str);
    }

    @Override
    protected void bindData() {
        // Example: real 45 and total 50 give the prefix 45/50 of length 5. The first 5 characters
        // are drawn 1.7 times larger in near-black. The title line is grey. The final four
        // characters, the line break and 详情>, are blue, because both color ranges are measured
        // back from the end of the text.
        int real = ((DepartmentAttendance) entity).getReal_attendance();
        int total = ((DepartmentAttendance) entity).getAttendance();
        String prefix = String.valueOf(real) + "/" + String.valueOf(total);
        int prefix_len = prefix.length();

        SpannableString mSpannableString = new SpannableString(prefix + "\n" +
                ((DepartmentAttendance) entity).getTitle() +
                "\n详情>"
        );
        mSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, prefix_len, 0);
        mSpannableString.setSpan(new RelativeSizeSpan(1.7f), 0, prefix_len, 0);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0a0a0a")), 0, prefix_len, 0);
        mSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), prefix_len, mSpannableString.length(), 0);
        mSpannableString.setSpan(new RelativeSizeSpan(1.0f), prefix_len, mSpannableString.length(), 0);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#838383")), prefix_len, mSpannableString.length() - "\n详情>".length(), 0);
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0084ce")), mSpannableString.length() - "\n详情>".length(), mSpannableString.length(), 0);
        mChart.setCenterText(mSpannableString);
        // Touching the chart opens the sign-in detail page for the current date and organizeId;
        // returning false leaves the event unconsumed.
        mChart.setOnTouchListener(new ChartTouchListener(mChart) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Map<String, Object> params = new HashMap<>();
                params.put("date", DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd"));
                params.put("id", organizeId);
                LsSimpleBackActivity.start(mContext, params, SimpleBackPage.ATTENDANCE_SIGN_DETAIL);
                return false;
            }
        });

        // Absent count (total - real) comes first and attended count second; the colors list below
        // follows the same order, so the absent slice is pale and the attended slice is blue.
        List<PieEntry> sampleData = new ArrayList<PieEntry>(){{
            add(new PieEntry(total-real, ""));
            add(new PieEntry(real, ""));
        }};

        PieDataSet dataSet = new PieDataSet(sampleData, "");

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#ecf4fd"));
        colors.add(Color.parseColor("#3fb9f1"));

        dataSet.a(colors);

        PieData pieData = new PieData(dataSet);
        pieData.a(false);

        mChart.setData(pieData);
        mChart.invalidate(); // refresh
        // adapter
        adapter = new QueryAttendanceDepartmentAdapter(mAttendanceContainer, ((DepartmentAttendance) entity).getItemList(), R.layout.item_query_department);
        mAttendanceContainer.setAdapter(adapter);
        // Runs after the grid has been laid out, so the adapter can compute the column width. The
        // padding it sets replaces the padding from initViews: the column gap on both sides, two
        // row gaps on top and three at the bottom.
        mAttendanceContainer.post(new Runnable() {
            @Override
            public void run() {
                int columnGap = adapter.computeColumnWidth();
                int rowGap = DensityUtils.a(mContext, 10);
                mAttendanceContainer.setPadding(columnGap, rowGap * 2, columnGap, rowGap * 3);
                adapter.enableFixedWidths();
            }
        });
        mAttendanceContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DepartmentAttendance.DepartmentItem itemData = (DepartmentAttendance.DepartmentItem) adapterView.getAdapter().getItem(i);
                // Categories with a value of 0 or less open nothing. Otherwise the title gets 明细
                // appended, and the arguments travel inside a Bundle stored under BUNDLE_KEY_ARGS.
                if (itemData.getValue() > 0) {
                    Bundle args = new Bundle();
                    args.putString("title", itemData.getTitle() + "明细");
                    args.putString("type", itemData.getType());
                    args.putString("date", DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd"));
                    args.putInt("id", organizeId);
                    Map<String, Object> params = new HashMap<>();
                    params.put("BUNDLE_KEY_ARGS", args);
                    LsSimpleBackActivity.start(mContext, params, SimpleBackPage.ATTENDANCE_DETAIL_LIST);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBtnMyDepartment.getId()) {

        } else if (id == mBtnDepartment.getId()) {
            // The selected state is cleared again only by the dismiss listener. The popup is
            // rebuilt on each click from the current structureItems, and a choice sets organizeId
            // and reloads.
            mBtnDepartment.setSelected(true);
            DepartmentPopup.Builder builder = new DepartmentPopup.Builder(mContext);
            for (int i = 0; i < structureItems.size(); i++) {
                builder.addItem(structureItems.get(i));
            }
            popup = builder.build();
            popup.setListener(new DepartmentPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemSelected(DepartmentAttendance.StructureItem item) {
                    popup.dismiss();
                    mBtnDepartment.setText(item.getName());
                    organizeId = item.getId();
                    showLoadingDialog();
                    loadData();
                }
            });
            popup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mBtnDepartment.setSelected(false);
                }
            });
            popup.show();
        } else if (id == mBtnLeft.getId()) {
            // The loading dialog opens before shiftDate because shiftDate always calls loadData,
            // and onFinish closes the dialog.
            showLoadingDialog();
            shiftDate(-1);
        } else if (id == mBtnRight.getId()) {
            showLoadingDialog();
            shiftDate(1);
        }
        super.onClick(v);
    }

    /**
     * Calendar.add rolls over month and year boundaries, so going back one day from the first of a
     * month lands on the last day of the previous month. The label adds the weekday name through
     * the EEEE pattern.
     */
    private void shiftDate(int dayAdd) {
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        c.add(Calendar.DATE, dayAdd);
        selectedDate = c.getTime();
        mTvSelectDate.setText(DateUtils.formatTime(selectedDate.getTime(), "yyyy-MM-dd EEEE"));
        loadData();
    }
}
