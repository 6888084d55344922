/*
 * Builds a leader's driver home screen as tabs whose list comes from the server. initView locks
 * the pager, asks for the user's role entries and chains the guide overlays. On a code of 0 with
 * an array, each element becomes one tab. HomePagerAdapter turns each element into a
 * DriverAttendanceFragment, mapping the element's key to an integer type and passing its items
 * along as text. A code of -2 shows the offline alert and repeats the request once that alert
 * finishes, and any other code only shows the server message.
 */
package cn.fenletro.hrbp.feature.driver;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.HackyViewPager;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class LeaderDriverHomeFragment extends LsBaseFragment {

    @BindView(id = R.id.hvp_fragment)
    private HackyViewPager mHvpFragment;

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null,
                SimpleBackPage.LEADER_DRIVER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_leader_driver_view_page;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mHvpFragment.setLocked(true);
        getActivity3();
        // The guides are nested, so each later guide is checked only when the earlier call returns
        // true.
        if (HelperActivity.checkAndShowGuide(activity, "hubble_page_nav")) {
            if (HelperActivity.checkAndShowGuide(activity, "hubble_page_date")) {
                HelperActivity.checkAndShowGuide(activity, "hubble_page_date_switch");
            }
        }
    }

    private void getActivity3() {
        DataManage.request("/rbac_app_role", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // A page left before the answer came has no child fragments or resources to fill.
                if (!isAdded()) {
                    return;
                }
                try {
                    CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(s);
                    // Data that is not an array leaves the pager without an adapter, so no tabs
                    // appear.
                    if(res.getCode()== 0){
                        if(res.getData() instanceof JSONArray){
                            JSONArray arr = (JSONArray) res.getData();
                            List<JSONObject> items = new ArrayList<>();
                            for(int i=0;i<arr.length();i++){
                                items.add(arr.getJSONObject(i));
                            }
                            // Uses the child manager because the tab fragments live inside this
                            // fragment.
                            HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager(),items);
                            mHvpFragment.setAdapter(adapter);
                            getTitleBuilder().getTabStrip().setTextUnselectColor(getResources().getColor(R.color.color_99FFFFFF));
                            getTitleBuilder().getTabStrip().setViewPager(mHvpFragment);
                            // With one item the title shows that item's name and the strip is
                            // hidden; with three items the strip is shown and the title is hidden.
                            // With zero items the title stays visible without a new name.
                            int count = items.size();
                            if(count==1){
                                getTitleBuilder().setTitle(items.get(0).optString("name"));
                            }
                            getTitleBuilder().getTitleText().setVisibility(count>1?View.INVISIBLE:View.VISIBLE);
                            getTitleBuilder().getTabStrip().setVisibility(count>1?View.VISIBLE:View.INVISIBLE);
                        }
                    }else if(res.getCode()==-2){
                        LoginUtils.showOfflineAlert(activity, res.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                // Repeats the whole request after the alert's login flow finishes,
                                // which loops for as long as the server keeps answering -2.
                                getActivity3();
                            }
                        });
                    }else{
                        ToastUtils.show(AppContext.getInstance(), res.getMsg());
                    }
                } catch (JSONException e) {
                    // A malformed element, for example one that is not an object, stops the loop
                    // before an adapter is set.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An inner class, so it can use the outer fragment's activity when creating tab fragments.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        List<JSONObject> items;

        public HomePagerAdapter(FragmentManager fm,List<JSONObject> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).optString("name");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
            // the arguments are fixed when the tab is first created.
            return Fragment.instantiate(activity, DriverAttendanceFragment.class.getName(), createArguments(position));
        }
        private Bundle createArguments(int position){
            Bundle bundle = new Bundle();
            // For example, "leave" gives type 1 and "salary" gives type 3. An unknown key puts no
            // "type" into the bundle.
            switch (items.get(position).optString("key")){
                case "attendance":
                    bundle.putInt("type", 0);
                    break;
                case "leave":
                    bundle.putInt("type", 1);
                    break;
                case"staff":
                    bundle.putInt("type", 2);
                    break;
                case"salary":
                    bundle.putInt("type", 3);
                    break;
            }
            // optString turns a nested array or object into its JSON text and returns an empty
            // string when the key is missing.
            bundle.putString("data",items.get(position).optString("items"));
            return bundle;
        }
    }

}
