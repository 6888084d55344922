/*
 * Shows the receivers handed over under RECEIVE_LIST_KEY and lets the user delete entries through
 * the adapter's delete callback. On back it returns whatever list remains with result code 1012
 * under "selected", which RadioAddFragment uses to replace its own receiver list. A null or empty
 * list shows the empty layout and installs no adapter.
 */
package cn.fenletro.hrbp.radio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.radio.support.RadioChooseListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;

public class RadioChooseListFragment extends LsBaseFragment implements RadioChooseListAdapter.OnItemDeleteListener {

    public static final String RECEIVE_LIST_KEY = "receive_list";

    @BindView(id = R.id.lv_receive_list)
    private ListView mLvReceiveList;
    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    private ArrayList<ContactList.Contact> receivers = new ArrayList<>();
    private RadioChooseListAdapter adapter;

    @Override
    protected void initData() {
        super.initData();
        // Replaces the default empty list with the passed one, which may be null if the extra is
        // absent.
        receivers = getIntent().getParcelableArrayListExtra(RECEIVE_LIST_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radio_receive_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Error type 3 on the empty layout is used for both the null and the empty case.
        if (receivers == null || receivers.isEmpty()) {
            mEmptyLayout.setErrorType(3);
        } else {
            adapter = new RadioChooseListAdapter(mLvReceiveList, receivers, R.layout.item_radio_choose_list);
            adapter.setOnItemDeleteListener(this);
            mLvReceiveList.setAdapter(adapter);
        }
    }

    @Override
    public void onItemDelete(int position) {
        // The adapter was built on this same list, so removing here and notifying is enough to
        // refresh the rows.
        receivers.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleBackPressed() {
        // The remaining list is returned on every back press, even with no deletions, so the
        // caller always gets the current state.
        Intent intent = new Intent();
        intent.putExtra("selected", receivers);
        activity.setResult(1012, intent);
        activity.finish();
        return super.handleBackPressed();
    }
}
