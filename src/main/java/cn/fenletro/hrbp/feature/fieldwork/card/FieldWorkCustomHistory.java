/*
 * Lists customer names from earlier visits and returns the tapped name to the fragment that opened
 * it. openCustomHistory starts it for a result inside LsSimpleBackActivity. initView then sets the
 * EmptyLayout type to 2 and calls loadHistory, which reads a JSON array of strings and either
 * fills the list or sets type 3 when the array is empty. Tapping a row finishes the activity with
 * result 1024 and the name under "custom_name". Tapping the EmptyLayout while its state is 1, 3 or
 * 5 sets type 2 and loads again.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class FieldWorkCustomHistory extends LsBaseFragment implements AdapterView.OnItemClickListener{

    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.lv_data)
    private ListView mLvData;

    public static void openCustomHistory(Fragment fragment) {
        // Request code 124 with no arguments; the caller's onActivityResult receives result code
        // 1024.
        LsSimpleBackActivity.startForResult(fragment, null, SimpleBackPage.FIELDWORK_CUSTOM_HISTORY, 124);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_custom_history;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mEmptyLayout.setErrorType(2);
        mEmptyLayout.setOnLayoutClickListener(this);
        mEmptyLayout.setNoDataContent("暂无相关拜访记录");
        mLvData.setOnItemClickListener(this);
        loadHistory();
    }

    protected void loadHistory(){
        DataManage.request("/legwork_custom_history", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // Type 4 is set as soon as any response arrives, before parsing. Later branches
                // may change it to 3 or 1, while codes -2 and other non-zero codes leave it at 4.
                mEmptyLayout.setErrorType(4);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        // The data is cast to JSONArray. Null data leaves the list unset and the
                        // type at 4.
                        JSONArray jsonArray = (JSONArray) response.getData();
                        if(jsonArray != null) {
                            // Each element is parsed as a String. For example, ["A","B"] gives two
                            // rows and [] gives type 3.
                            List<String> list = GsonUtils.parseJsonArray(jsonArray.toString(), String.class);
                            if(list.size() > 0) {
                                mLvData.setAdapter(new HistoryAdapter(list));
                            } else {
                                mEmptyLayout.setErrorType(3);
                            }
                        }
                    } else if (response.getCode() == -2) {
                        // Code -2 shows the offline alert and reloads once login has finished.
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                loadHistory();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    // A parse failure or a network error sets type 1, which makes the layout
                    // tappable for a retry.
                    mEmptyLayout.setErrorType(1);
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                mEmptyLayout.setErrorType(1);
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Taps count only in states 1, 3 or 5. Setting type 2 first means a second tap during the
        // reload is ignored.
        if(v.getId() == mEmptyLayout.getId()
                && (mEmptyLayout.getErrorState() == 1
                || mEmptyLayout.getErrorState() == 3
                || mEmptyLayout.getErrorState() == 5)) {
            mEmptyLayout.setErrorType(2);
            loadHistory();
        }
    }

    @Override
    public void onDestroy() {
        if(mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns the name String itself, which goes back under the key "custom_name".
        String name = (String) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("custom_name", name);
        activity.setResult(1024, intent);
        activity.finish();
    }

    /**
     * Shows one line of text per name. Row ids are the positions.
     */
    public class HistoryAdapter extends BaseAdapter {
        private List<String> items;

        public HistoryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row view is inflated once and keeps its TextView in a ViewHolder stored as the
            // view's tag. Recycled rows only change their text.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_fieldwork_custom_history, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String item = items.get(position);
            viewHolder.itemText.setText(item);
            return convertView;
        }

        private class ViewHolder {
            private TextView itemText;
        }
    }
}
