/*
 * Shows the forms of one category in a grid, using the category item and the create flag from the
 * fragment arguments that ApplyNewFragment supplies. Tapping a form opens ApplyCommitFragment for
 * a result with the form's name and id. When that page returns result code 1014 with data, the
 * data is handed on as this activity's own result and the activity finishes, so the created item
 * travels back up to whoever opened the category picker.
 */
package cn.fenletro.hrbp.feature.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.apply.CategoryList;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;

import org.kymjs.kjframe.ui.BindView;

public class ApprovalCategoryFragment extends LsBaseFragment {

    public static final String KEY_DATA = "data";

    @BindView(id = R.id.gv_form)
    private GridView mGvForm;

    private CategoryList.CategoryItem categoryItem;

    private boolean create;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_category;
    }

    @Override
    protected void readIntentExtras() {
        // Without arguments categoryItem stays null, and initView then leaves the grid with no
        // adapter.
        final Bundle arguments = getArguments();
        if (null != arguments) {
            create = arguments.getBoolean("create", false);
            categoryItem = arguments.getParcelable(KEY_DATA);
        }

        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        if (null != categoryItem) {
            mGvForm.setAdapter(new ApprovalFormAdapter(mGvForm, categoryItem.getFormList(),
                    R.layout.item_approval_form));

            mGvForm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item comes from the adapter, so the form id and name always
                    // match the tapped cell.
                    CategoryList.FormItem item = (CategoryList.FormItem) parent.getAdapter().getItem(position);
                    ApplyCommitFragment.openFromFragment(ApprovalCategoryFragment.this, item.getName(), item.getId(),
                            ApprovalCategoryFragment.this.create);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any 1014 result with data is forwarded upward and
        // closes this screen.
        if (resultCode == 1014 && data != null) {
            activity.setResult(1014, data);
            activity.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
