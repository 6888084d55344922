/*
 * Shows a fixed menu of five approval-document categories and opens a selectable list page for the
 * one tapped. The three arrays iconResIds, titles and types are read with the same list position,
 * so they must keep the same length and order. Four categories open the general document list
 * page, while attendance approval opens its own page. When that page returns result code 1002 with
 * data, this fragment hands the same Intent back to its own caller with code 1001 and finishes, so
 * chosen attachments travel back two screens.
 */
package cn.fenletro.hrbp.feature.common;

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
 * 审批单证选择列表
 */
public class LinkDocumentsFragment extends LsBaseFragment implements
        AdapterView.OnItemClickListener {
    @BindView(id = R.id.sv_list)
    private ListView mSvList;
    /**
     * Key under which the list page stores the selected attachments in the Intent it returns.
     */
    public final static String EXTRA_DATA = "data";

    // data source
    int[] iconResIds = new int[]{R.mipmap.icon_link_common_apply, R.mipmap.icon_link_common_approval, R.mipmap.icon_link_copy, R.mipmap.icon_link_attendance_apply, R.mipmap.icon_link_attendance_approval};
    /**
     * Each title is shown in the row and also passed on as the title of the list page it opens.
     */
    String[] titles = new String[]{"我发起的通用审批单", "我审批的通用审批单", "抄送我的通用审批单", "我发起的假勤单", "我审批的假勤单"};
    String[] types = new String[]{LinkDocumentsListFragment.TYPE_COMMON_APPLY, LinkDocumentsListFragment.TYPE_COMMON_APPROVAL, LinkDocumentsListFragment.TYPE_COMMON_COPY, LinkDocumentsListFragment.TYPE_ATTENDANCE_APPLY, LinkDocumentsListFragment.TYPE_ATTENDANCE_APPROVAL};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link_documents;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mSvList.setAdapter(new LinkAdapter());
        mSvList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Both branches send the same title and type; they differ only in the page opened. Request
        // code 102 is not checked when the result comes back.
        switch (types[position]) {
            case LinkDocumentsListFragment.TYPE_COMMON_APPLY:
            case LinkDocumentsListFragment.TYPE_COMMON_APPROVAL:
            case LinkDocumentsListFragment.TYPE_COMMON_COPY:
            case LinkDocumentsListFragment.TYPE_ATTENDANCE_APPLY:
                Map<String, Object> map = new HashMap<>();
                map.put(LinkDocumentsListFragment.EXTRA_TITLE, titles[position]);
                map.put(LinkDocumentsListFragment.EXTRA_TYPE, types[position]);
                LsSimpleBackActivity.startForResult(this, map, SimpleBackPage.COMMON_LINK_DOCMENTS_LIST, 102);
                break;
            case LinkDocumentsListFragment.TYPE_ATTENDANCE_APPROVAL:
                Map<String, Object> map2 = new HashMap<>();
                map2.put(LinkDocumentsListFragment.EXTRA_TITLE, titles[position]);
                map2.put(LinkDocumentsListFragment.EXTRA_TYPE, types[position]);
                LsSimpleBackActivity.startForResult(this, map2, SimpleBackPage.LINK_ATTENDANCE_LIST, 102);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1002 with data is forwarded, so backing out of the list page leaves this menu
        // open.
        if (resultCode == 1002 && data != null) {
            mActivity.setResult(1001, data);
            mActivity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class LinkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from titles, but getView also indexes iconResIds, so a shorter icon
            // array would throw for the last rows.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object or id; the click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_link_doc, null);
            }
            // Rows are recycled, so the divider state is set on every bind; the first row hides it
            // so lines appear only between rows.
            convertView.findViewById(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(iconResIds[position]);
            ((TextView) convertView.findViewById(R.id.item_title)).setText(titles[position]);
            return convertView;
        }
    }
}
