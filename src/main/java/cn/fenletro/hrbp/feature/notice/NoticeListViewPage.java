/*
 * Loads the user's class list and shows one notice list page per class in a swipeable pager with a
 * sliding tab strip. loadData requests the list and passes the response to the base
 * handleResponse. bindData and the search icon both read the inherited entity as a ClassList, the
 * type that parseResponse returns. HomePagerAdapter makes each page a NoticeListFragment whose
 * arguments carry its class id, and the search icon uses the pager's current index to open a
 * search limited to the selected class.
 */
package cn.fenletro.hrbp.feature.notice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.notice.ClassItem;
import cn.fenletro.hrbp.bean.notice.ClassList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class NoticeListViewPage extends LsBaseSimpleFragment {

    /**
     * Starts the hosting activity on the NOTICE_ALL page with no extra parameters.
     */
    public static void open(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.NOTICE_ALL);
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseClassList(response);
    }

    @BindView(id = R.id.tab_strip)
    private SlidingTabLayout mTabStrip;

    @BindView(id = R.id.rl_strip)
    private ViewGroup mRlStrip;

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_view_page;
    }

    @Override
    protected void bindData() {
        // While entity is null, the pager gets no adapter and the strip keeps its layout defaults.
        if (entity != null) {
            ClassList classList = (ClassList) entity;
            List<ClassItem> classes = classList.getList();
            mHvpFragment.setAdapter(new HomePagerAdapter(getChildFragmentManager(), classes));
            // The tab strip is shown only for more than two classes. With 3 it is visible; with 1
            // or 2 it is hidden but the pages can still be swiped.
            mRlStrip.setVisibility(classes.size() > 2 ? View.VISIBLE : View.GONE);
            refreshTabStrip();  // 数据源更新时需要调用该方法更新 tabstrip 的标题
        }
    }

    /**
     * 更新 TabStrip 的标题
     */
    private void refreshTabStrip() {
        mTabStrip.setViewPager(mHvpFragment);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setRightIcon(R.mipmap.icon_home_search).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon does nothing until the class list has loaded.
                if (entity == null) {
                    return;
                }
                List<ClassItem> classes = ((ClassList) entity).getList();
                int currentIndex = mHvpFragment.getCurrentItem();
                // Guards the index against the list size. For example, an empty class list with
                // current item 0 opens nothing.
                if (currentIndex < classes.size()) {
                    NoticeSearchFragment.open(activity, classes.get(currentIndex).getClassId());
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The request sends no parameters. Success goes to handleResponse and failure shows the
        // network error state.
        DataManage.request("/public_personal_class", true, (Map<String, Object>) null, null, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String responseBody) {
                super.onFailure(responseBody);
                showNetworkError();
            }
        });
    }

    /**
     * Parses the raw response into a ClassList; a parse error reaches the caller as
     * HttpResponseResultException.
     */
    protected ClassList parseClassList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new ClassList(), response);
    }

    /**
     * A non-static inner class, so that getItem can use the fragment's activity. Titles, count and
     * pages all index into the same classes list, so a position refers to the same class in each.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        List<ClassItem> classes;

        public HomePagerAdapter(FragmentManager fm, List<ClassItem> classes) {
            super(fm);
            this.classes = classes;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return classes.get(position).getName();
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
            // The new NoticeListFragment reads its class id from these arguments in initData.
            return Fragment.instantiate(activity, NoticeListFragment.class.getName(), buildArgs(position));
        }

        private Bundle buildArgs(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt(NoticeListFragment.CLASS_ID_KEY, classes.get(position).getClassId());
            return bundle;
        }
    }
}
