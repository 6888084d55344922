/*
 * Shows an application's approvers in a five-column grid and, when editable, keeps the people the
 * user picks. setSteps and bindFragment each put their own adapter and click handling on the same
 * grid, so whichever ran last decides the mode. In the editable mode, handleResult grows chosenIds
 * and chosenItems together, and a tap shrinks them together. getChooseList reads the ids back in
 * pick order. The host fragment must pass the chooser's result to handleResult, because the layout
 * cannot receive activity results itself.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CheckStep;
import cn.fenletro.hrbp.bean.attendance.ProcessItem;
import cn.fenletro.hrbp.common.adapter.GridCopyAddAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The approvers of an application, shown as a grid of avatars in approval order.
 * <p>
 * With a preset flow, setSteps shows the flow's approvers, read only. Without one, bindFragment
 * makes the grid editable: its last cell opens the contact chooser from that fragment, the
 * fragment hands the chooser's result to handleResult, and a tap on a chosen person removes them.
 * getChooseList gives the chosen people's ids, in the order they were picked.
 */
public class ProcessLayout extends FrameLayout {

    /**
     * Request code for the contact chooser; the chooser answers with result code 1003.
     */
    public static final int REQUEST_CHOOSE_APPROVER = 105;
    // The extras the contact chooser returns.
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_TITLE = "title";

    /**
     * Cells per grid row, so a sixth chosen person starts a second row.
     */
    private static final int COLUMNS = 5;

    private final NoScrollGridView gridView;
    /**
     * Ids of the chosen people, in the same order and of the same size as chosenItems, so one
     * index means the same person in both.
     */
    private final List<Integer> chosenIds = new ArrayList<>();
    /**
     * The list handed to the editable grid's adapter. After it changes, notifyDataSetChanged
     * redraws the grid.
     */
    private final List<ProcessItem> chosenItems = new ArrayList<>();
    /**
     * Null in the read-only mode. handleResult checks it, so a result that arrives then only
     * updates the lists.
     */
    private GridCopyAddAdapter chooseAdapter;

    public ProcessLayout(Context context) {
        this(context, null);
    }

    public ProcessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new NoScrollGridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(android.R.color.transparent);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a preset flow's approvers, in order; they cannot be changed.
     */
    public void setSteps(List<CheckStep.Step> steps) {
        // Dropping the editable adapter and the listener stops taps from opening the chooser or
        // removing people. chosenIds is kept, so getChooseList still returns earlier picks.
        chooseAdapter = null;
        gridView.setOnItemClickListener(null);
        // A null list is shown as an empty grid instead of failing in getCount.
        gridView.setAdapter(new StepAdapter(steps == null ? new ArrayList<CheckStep.Step>() : steps));
    }

    /**
     * Lets the user pick the approvers; the chooser is started from fragment, whose
     * onActivityResult must pass a 1003 result on to handleResult.
     */
    public void bindFragment(final Fragment fragment) {
        chooseAdapter = new GridCopyAddAdapter(gridView, chosenItems, R.layout.v_copy_item);
        gridView.setAdapter(chooseAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size-1 are chosen people, and the position just past them is
                // taken as the add cell. With two people chosen, a tap at 2 starts the chooser and
                // a tap at 1 removes the second person.
                if (position == chosenItems.size()) {
                    LsSimpleBackActivity.startForResult(fragment, null,
                            SimpleBackPage.CONTACT_CHOOSE_HOME, REQUEST_CHOOSE_APPROVER);
                } else {
                    // The two lists are index-aligned.
                    chosenIds.remove(position);
                    chosenItems.remove(position);
                    chooseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds the person the contact chooser returned. A person already chosen, or a result without
     * an id, is refused with a toast.
     */
    public void handleResult(Intent intent) {
        // 0 is both the default for a missing extra and the value refused below, so a result
        // without an id never enters the lists.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        if (id == 0 || chosenIds.contains(id)) {
            ToastUtils.show(getContext(), "不可重复选取！");
            return;
        }
        // Appending keeps the pick order, which getChooseList reports as approval order.
        chosenIds.add(id);
        chosenItems.add(new ProcessItem(intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ICON), intent.getStringExtra(EXTRA_TITLE)));
        if (chooseAdapter != null) {
            chooseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The chosen approvers' ids in approval order; empty when none is chosen.
     */
    public JSONArray getChooseList() {
        // Built fresh on each call, so changing the returned array does not change the chosen
        // people.
        JSONArray array = new JSONArray();
        for (Integer id : chosenIds) {
            array.put(id);
        }
        return array;
    }

    /**
     * One read-only cell per approver: avatar and name.
     */
    private static class StepAdapter extends BaseAdapter {
        private final List<CheckStep.Step> steps;

        StepAdapter(List<CheckStep.Step> steps) {
            this.steps = steps;
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public CheckStep.Step getItem(int position) {
            return steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; BaseAdapter reports no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, so the visibility and text calls below run for every position and
            // a reused cell never keeps another approver's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.v_copy_item, parent, false);
            }
            CheckStep.Step step = steps.get(position);
            CircleTextImageView avatar = (CircleTextImageView) convertView.findViewById(R.id.city);
            avatar.setVisibility(View.VISIBLE);
            avatar.setAvatar(step.empid, step.avatar, step.name);
            convertView.findViewById(R.id.iv_img).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(step.name);
            return convertView;
        }
    }
}
