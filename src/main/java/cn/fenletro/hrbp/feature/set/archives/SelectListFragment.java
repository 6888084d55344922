/*
 * Lets the user pick one option for an archive field and hands the choice back to the page that
 * opened it. start packs a caller position and an ArchivesItem into the launch arguments, and
 * readArguments reads them back from the activity intent before the view is built. initView turns
 * the item's extras map into SelectItem rows and sets the title and search hint from the item's
 * field. A search replaces the rows with server results. Tapping a row finishes with result code
 * 1016, carrying the caller's position unchanged and the chosen row's key.
 */
package cn.fenletro.hrbp.feature.set.archives;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.ArchivesSearch;
import cn.fenletro.hrbp.bean.user.SelectItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.set.archives.support.SelectListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.multitype.item.ArchivesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class SelectListFragment extends LsBaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Holds the search box; initTitle shows it only when the field is "major", so searching is
     * reachable only there.
     */
    @BindView(id = R.id.ll_top)
    protected ViewGroup mLlTop;

    @BindView(id = R.id.edt_search)
    protected EditText mEdtSearch;

    @BindView(id = R.id.lv_select)
    protected ListView mLvSelect;

    /**
     * KEY_POSITION serves both as a launch argument and as a result extra; KEY_DATA is only a
     * launch argument, and KEY_VALUE only a result extra.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_DATA = "data";

    public static final String KEY_VALUE = "value";

    /**
     * Null when the intent carries no parcelable under KEY_DATA; the list then starts empty and
     * the title is left as it was.
     */
    private ArchivesItem item;

    /**
     * The rows behind the current adapter; doSearch replaces the whole list, and onItemClick
     * indexes into it, so it must always match what the adapter shows.
     */
    private List<SelectItem> items = new ArrayList<>();

    private SelectListAdapter adapter;

    /**
     * The caller's index passed straight back in the result; not the same as the position
     * parameter of onItemClick.
     */
    private int position;

    /**
     * Launches for result with request code 0x74; the arguments map holds the caller's position
     * and the item to choose for.
     */
    public static void start(Fragment fragment, int position, ArchivesItem item) {
        Map<String, Object> v = new HashMap<>();
        v.put(KEY_POSITION, position);
        v.put(KEY_DATA, item);
        LsSimpleBackActivity.startForResult(fragment, v, SimpleBackPage.USER_SELECT_LIST, 0x74);
    }

    @Override
    protected void readArguments() {
        // A missing position defaults to 0; the item may be null.
        position = getActivityIntent().getIntExtra(KEY_POSITION, 0);
        item = getActivityIntent().getParcelableExtra(KEY_DATA);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_list;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        if (item != null) {
            initTitle();
            // Cleared first so rebuilding the view does not append the extras a second time.
            items.clear();
            for (Map.Entry<String, String> entry : item.getExtras().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // The map key is what gets returned when the row is tapped.
                items.add(new SelectItem(key, value));
            }
        }
        adapter = new SelectListAdapter(mLvSelect, items, R.layout.item_select_list);
        mLvSelect.setAdapter(adapter);
        mLvSelect.setOnItemClickListener(this);
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or an Enter key-down; the event can
                // be null for editor actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void initTitle() {
        // Any field not matched below keeps the default title and hint.
        mLlTop.setVisibility(item.getField().equals("major") ? View.VISIBLE : View.GONE);
        switch (item.getField()) {
            case "major":
                getTitleBuilder().setTitle("选择专业");
                mEdtSearch.setHint(new SpannedString("搜索专业关键词"));
                break;
            case "degree":
                getTitleBuilder().setTitle("选择学位");
                mEdtSearch.setHint(new SpannedString("搜索学位关键词"));
                break;
            case "type":
                getTitleBuilder().setTitle("选择教育类型");
                mEdtSearch.setHint(new SpannedString("搜索教育类型关键词"));
                break;
            case "is_emergent":
                getTitleBuilder().setTitle("选择是否紧急联系人");
                mEdtSearch.setHint(new SpannedString("搜索是否紧急联系人关键词"));
                break;
            case "relation":
                getTitleBuilder().setTitle("选择与本人关系");
                mEdtSearch.setHint(new SpannedString("搜索与本人关系关键词"));
                break;
            case "gender":
                getTitleBuilder().setTitle("选择性别");
                mEdtSearch.setHint(new SpannedString("搜索性别关键词"));
                break;
            case "nation":
                getTitleBuilder().setTitle("选择民族");
                mEdtSearch.setHint(new SpannedString("搜索民族关键词"));
                break;
            case "politics":
                getTitleBuilder().setTitle("选择政治面貌");
                mEdtSearch.setHint(new SpannedString("搜索政治面貌关键词"));
                break;
            case "marital":
                getTitleBuilder().setTitle("选择婚姻状态");
                mEdtSearch.setHint(new SpannedString("搜索婚姻状态关键词"));
                break;
            case "professional_rank":
                getTitleBuilder().setTitle("选择专业技术等级");
                mEdtSearch.setHint(new SpannedString("搜索专业技术等级关键词"));
                break;
            case "qualification":
                getTitleBuilder().setTitle("选择职业资格证书");
                mEdtSearch.setHint(new SpannedString("搜索职业资格证书关键词"));
                break;
            case "education":
                getTitleBuilder().setTitle("选择学历");
                mEdtSearch.setHint(new SpannedString("搜索学历关键词"));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the box text as "keyword" behind a loading dialog. On success the rows and the adapter
     * are both replaced, so clicks index the new results. On error code -2 the offline alert is
     * shown and doSearch runs again after login, reading the box text afresh. Other parse errors
     * are only printed and the list stays as it was. The dialog is closed in onCompleted.
     */
    private void doSearch() {
        final String keyword = mEdtSearch.getText().toString();
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        showLoadingDialog();
        DataManage.request("/app_version_index", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                ArchivesSearch search;
                try {
                    search = Parser.parseObject(new ArchivesSearch(), response);
                    items = search.getList();
                    adapter = new SelectListAdapter(mLvSelect, items, R.layout.item_select_list);
                    mLvSelect.setAdapter(adapter);
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    if (e.getErrorCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, e.getErrorMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                doSearch();
                            }
                        });
                    }
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on positions past the end of the rows are ignored. Otherwise the result 1016
        // carries this.position and the tapped row's key, and the page closes.
        if (items != null && position < items.size()) {
            Intent intent = new Intent();
            intent.putExtra(KEY_POSITION, this.position);
            intent.putExtra(KEY_VALUE, items.get(position).getKey());
            activity.setResult(1016, intent);
            goBack();
        }
    }
}
