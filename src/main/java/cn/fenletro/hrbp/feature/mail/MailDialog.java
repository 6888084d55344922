/*
 * Builds and shows a bottom-anchored dialog that summarizes a mail: an optional title, an
 * agree/reject vote bar and up to two horizontal lists of employees whose items open that
 * employee's profile. `create` must run first, because it inflates the layout and assigns every
 * view field and the `Dialog` itself. The setters then fill in and reveal optional sections and
 * return `this` for chaining, and `show` displays the result.
 */
package cn.fenletro.hrbp.feature.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.MailDetail.MailEmployee;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.mail.support.MailEmployeeAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.ProgressView;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.List;

public class MailDialog
{
	/**
	 * Read only in `create`, where its width becomes the content view's minimum width.
	 */
	private Display display;
	private Dialog dialog;

	private LinearLayout contentLayout;
	private TextView titleView;
	private LinearLayout voteLayout;
	private ProgressView voteProgress;
	private TextView agreeText;
	private TextView rejectText;
	private TextView closeButton;

	private LinearLayout firstSectionLayout;
	private TextView firstSectionTitle;
	private TwoWayView firstEmployeeList;

	private LinearLayout secondSectionLayout;
	private TextView secondSectionTitle;
	private TwoWayView secondEmployeeList;

	/**
	 * Must be the first call: every setter and `show` dereference fields assigned here, so calling
	 * them earlier throws a `NullPointerException`.
	 */
	public MailDialog create(final Activity activity)
	{
		display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_mail, null);
		// Forcing the minimum width to the screen width makes the sheet span the full display
		// instead of wrapping its content.
		view.setMinimumWidth(display.getWidth());

		contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
		titleView = (TextView) view.findViewById(R.id.txt_title);

		firstSectionLayout = (LinearLayout) view.findViewById(R.id.ll_line1);
		firstSectionTitle = (TextView) view.findViewById(R.id.tv_title1);
		firstEmployeeList = (TwoWayView) view.findViewById(R.id.lv_employee1);

		secondSectionLayout = (LinearLayout) view.findViewById(R.id.ll_line2);
		secondSectionTitle = (TextView) view.findViewById(R.id.tv_title2);
		secondEmployeeList = (TwoWayView) view.findViewById(R.id.lv_employee2);

		voteLayout = (LinearLayout) view.findViewById(R.id.ll_vote);
		voteProgress = (ProgressView) view.findViewById(R.id.pv_vote);
		agreeText = (TextView) view.findViewById(R.id.tv_agree);
		rejectText = (TextView) view.findViewById(R.id.tv_reject);

		closeButton = (TextView) view.findViewById(R.id.btn_close);
		// The listener reads the `dialog` field, which is only assigned a few lines below. This
		// works because a click can only arrive after `create` has returned.
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero x/y offsets pins the window to the bottom edge, flush with
		// the left side.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		return this;
	}

	public MailDialog setTitle(CharSequence title)
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public MailDialog setCancelable(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
		return this;
	}

	public MailDialog setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The vote section is revealed only when both lists are non-null; otherwise the call changes
	 * nothing. Counts come from list sizes alone, not from the list contents.
	 */
	public MailDialog setVote(List<MailEmployee> listAgree, List<MailEmployee> listReject)
	{
		if (null != listAgree && null != listReject)
		{
			voteLayout.setVisibility(View.VISIBLE);
			int agreeCount = listAgree.size();
			int rejectCount = listReject.size();
			int totalCount = agreeCount + rejectCount;

			// Agree share as a percentage, e.g. 3 agree and 1 reject gives 3 * 100 / 4 = 75.0. If
			// both lists are empty this is 0/0, which in float arithmetic is NaN and is passed on
			// unchanged.
			float result = agreeCount * 100.0f / totalCount;
			voteProgress.setProgress("", result);
			agreeText.setText("同意(" + agreeCount + "票)");
			rejectText.setText("拒绝(" + rejectCount + "票)");
		}
		return this;
	}

	/**
	 * A null or empty list leaves this section untouched, so the title is not applied either. Each
	 * call builds a new adapter over the given list.
	 */
	public MailDialog setFirstEmployees(final Activity activity, String title, final List<MailEmployee> employees)
	{
		if (null != employees && employees.size() > 0)
		{
			firstSectionLayout.setVisibility(View.VISIBLE);
			firstSectionTitle.setText(title);
			MailEmployeeAdapter adapter = new MailEmployeeAdapter(firstEmployeeList, employees);
			adapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener()
			{
				@Override
				public void onItemClick2(View v, Object viewData, int position)
				{
					// The clicked position indexes the same list handed to the adapter, so the
					// list must not change while the dialog is shown.
					MailEmployee receiver = employees.get(position);
					EmployeeInfoFragment.openEmployeeInfo(activity, receiver.getEid());
				}
			});
			firstEmployeeList.setAdapter(adapter);
		}
		return this;
	}

	/**
	 * Same behaviour as `setFirstEmployees`, applied to the second section's views.
	 */
	public MailDialog setSecondEmployees(final Activity activity, String title, final List<MailEmployee> employees)
	{
		if (null != employees && employees.size() > 0)
		{
			secondSectionLayout.setVisibility(View.VISIBLE);
			secondSectionTitle.setText(title);
			MailEmployeeAdapter adapter = new MailEmployeeAdapter(secondEmployeeList, employees);
			adapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener()
			{
				@Override
				public void onItemClick2(View v, Object viewData, int position)
				{
					MailEmployee receiver = employees.get(position);
					EmployeeInfoFragment.openEmployeeInfo(activity, receiver.getEid());
				}
			});
			secondEmployeeList.setAdapter(adapter);
		}
		return this;
	}

	public boolean isShowing()
	{
		// Reports false before `create` has run, instead of failing on the null dialog.
		return null != dialog ? dialog.isShowing() : false;
	}

	public void dismiss()
	{
		// Safe to call before `create` or after the dialog is already closed; both cases do
		// nothing.
		if (null != dialog && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	public void show()
	{
		// Unlike `dismiss`, this has no null check, so it requires `create` to have run.
		dialog.show();
	}
}
