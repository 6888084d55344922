/*
 * Lets the user pick an attendance document to link, starting from a list of three sources. Each
 * row opens a picker page with startForResult and request code 114, and the "创建" button opens the
 * attendance home with create set for a result. When any of these returns result code 1014 with
 * data, the same intent becomes this activity's result and the activity finishes. This hands the
 * choice one level further back. The KEY_ constants name the extras that the picker fragments put
 * into that intent.
 */
package cn.fenletro.hrbp.feature.home.choose;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 选择要关联的假勤单
 */
public class ChooseListFragment extends LsBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These extra keys are shared with every choose list fragment. Changing a value here changes
     * what the final receiver must read.
     */
    public static final String KEY_EMPLOYEE_ICON = "employee_icon";
    public static final String KEY_VACATE_ID = "vacate_id";
    public static final String KEY_CHECK_ID = "check_id";
    public static final String KEY_CHECK_TYPE = "check_type";
    public static final String KEY_CHECK_TITLE = "check_title";

    @BindView(id = R.id.sv_list)
    private ListView mSvList;

    /**
     * tabIcons and tabTitles are parallel arrays read by row position. getCount uses
     * tabTitles.length, so both must keep the same length (currently 3) or getView runs past the
     * end of tabIcons.
     */
    int[] tabIcons = new int[]{R.mipmap.icon_link_common_apply,
            R.mipmap.icon_link_common_approval,R.mipmap.icon_link_copy};
    String[] tabTitles = new String[]{"我发起的假勤单", "我审批的假勤单", "抄送我的假勤单"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link_documents;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBar().setRightText("创建").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<>();
                params.put("create", true);

                LsSimpleBackActivity.startForResult(ChooseListFragment.this,
                        params, SimpleBackPage.ATTENDANCE_HOME,114);
            }
        });
        mSvList.setAdapter(new LinkAdapter());
        mSvList.setOnItemClickListener(this);
    }

    /**
     * Position 0, 1 and 2 match the order of tabTitles. Any other position falls through the
     * switch and does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
             //我发起的假勤单
            case 0:
                LsSimpleBackActivity.startForResult(ChooseListFragment.this,
                        null, SimpleBackPage.SEND_CHOOSE_LIST,114);
                break;
            //我审批的假勤单
            case 1:
                LsSimpleBackActivity.startForResult(ChooseListFragment.this,
                        null, SimpleBackPage.CHECK_CHOOSE_LIST,114);
                break;
            //抄送我的假勤单
            case 2:
                LsSimpleBackActivity.startForResult(ChooseListFragment.this,
                        null, SimpleBackPage.COPY_CHOOSE_LIST,114);
                break;
        }
    }
    /**
     * requestCode is not checked, so a 1014 result from the create page and one from any of the
     * three picker pages are forwarded alike. A null intent or another result code is left alone.
     * super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1014 && data != null){
            mActivity.setResult(1014, data);
            mActivity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rows carry no data object. getItem returns null and getItemId returns 0, and getView reads
     * the icon and title arrays by position directly.
     */
    public class LinkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every field it shows is reset below for the
            // current position.
            if (convertView == null){
                convertView = View.inflate(mActivity, R.layout.item_link_doc, null);
            }
            View divider = convertView.findViewById(R.id.v_divider);
            // The divider is hidden only on the first row, leaving dividers between rows but none
            // at the top.
            divider.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
            ImageView docIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            docIcon.setImageResource(tabIcons[position]);
            TextView docTitle = (TextView) convertView.findViewById(R.id.item_title);
            docTitle.setText(tabTitles[position]);
            return convertView;
        }
    }
}
