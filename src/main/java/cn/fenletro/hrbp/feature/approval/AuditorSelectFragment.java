/*
 * Receives the candidate contacts through the intent, shows them in an AuditorSelectDialog once
 * the view is posted, and ends the activity with the picked contact. The request code used by
 * start is 128, and the result code for a pick is 1028.
 */
package cn.fenletro.hrbp.feature.approval;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.approval.widget.AuditorSelectDialog;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择审批人：在 AuditorSelectDialog 中列出可选的审批人。
 * A pick returns the contact under "auditor_select" with result code 1028; a cancel closes the
 * page without a result.
 */
public class AuditorSelectFragment extends LsBaseFragment {

    public static final String AUDITORS_KEY = "auditors";
    public static final String AUDITOR_SELECT_KEY = "auditor_select";

    private ArrayList<ContactList.Contact> auditors;

    public static void start(Fragment fragment, List<ContactList.Contact> auditors) {
        Map<String, Object> params = new HashMap<>();
        // Copied into a new ArrayList, so the page receives this copy rather than the caller's
        // list.
        params.put(AUDITORS_KEY, new ArrayList<>(auditors));
        LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.AUDITOR_SELECT, 128);
    }

    @Override
    protected void readIntentExtras() {
        // The contacts must be Parcelable to travel this way; a missing extra becomes an empty
        // list, so the dialog never receives null.
        auditors = getActivityIntent().getParcelableArrayListExtra(AUDITORS_KEY);
        if (auditors == null) {
            auditors = new ArrayList<>();
        }
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auditor_select;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Shown once the page is attached, so the dialog goes into a ready fragment manager.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    showAuditors();
                }
            }
        });
    }

    private void showAuditors() {
        new AuditorSelectDialog().showWithContacts(getChildFragmentManager(), auditors,
                new AuditorSelectDialog.OnAuditorSelectedListener() {
                    @Override
                    public void onAuditorSelected(ContactList.Contact contact) {
                        // Ignores a callback that arrives after the activity has begun finishing,
                        // so setResult and finish are not repeated.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // A null contact finishes without setResult, so the caller gets
                        // RESULT_CANCELED and no extra.
                        if (contact != null) {
                            Intent intent = new Intent();
                            // The cast selects the Parcelable overload of putExtra.
                            intent.putExtra(AUDITOR_SELECT_KEY, (Parcelable) contact);
                            activity.setResult(1028, intent);
                        }
                        activity.finish();
                    }
                });
    }
}
