/*
 * Builds a two-tab pager that shows the same date and organization id twice in
 * AttendanceDetailListFragment, once for the "signed" type and once for "un_sign". Date and id
 * come from the host activity's intent and are copied into each page's argument bundle.
 */
package cn.fenletro.hrbp.feature.query;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;

public class AttendanceSignDetailViewPage extends LsBaseViewPageFragment {

    public static final String TITLE_KEY = "title";
    public static final String TYPE_KEY = "type";
    public static final String ID_KEY = "id";
    public static final String DATE_KEY = "date";

    public static final String SIGNED_TYPE = "signed";
    public static final String UN_SIGN_TYPE = "un_sign";

    protected String date;
    protected int id;


    @Override
    protected void readArguments() {
        // date is null when the extra is missing; the detail fragment's getString with a ""
        // default then reads it as "".
        date = getIntent().getStringExtra(DATE_KEY);
        id = getIntent().getIntExtra(ID_KEY, 0);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query_attendance;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void beforeInitAdapter() {
        // With only two pages, a limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] titles = new String[] {"已签到", "未签到"};
        // The second argument is the page tag, and for the first tab it differs from the type
        // string ("sign" versus "signed").
        adapter.addPage(titles[0], "sign", AttendanceDetailListFragment.class, buildArguments(SIGNED_TYPE));
        adapter.addPage(titles[1], "un_sign", AttendanceDetailListFragment.class, buildArguments(UN_SIGN_TYPE));
    }

    /**
     * The keys match what AttendanceDetailListFragment.readArguments reads. No title is put, so
     * the detail page leaves its title bar as the base class set it.
     */
    private Bundle buildArguments(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, type);
        bundle.putString(DATE_KEY, date);
        bundle.putInt(ID_KEY, id);
        return bundle;
    }

}
