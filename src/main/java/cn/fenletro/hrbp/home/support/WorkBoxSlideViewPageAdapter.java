/*
 * Draws each page of a slide pager as four work boxes. titles, fillColors and borderColors are
 * indexed by page and slot. A slot with an empty title is hidden. Otherwise it gets its title,
 * colours parsed from the hex strings, a click listener that reports the page and slot, and a
 * badge number when badgeCounts has one for that spot. setBadgeCounts swaps in new counts and
 * triggers a rebind.
 */
package cn.fenletro.hrbp.home.support;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.SlidePageAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.AdapterHolder;

public class WorkBoxSlideViewPageAdapter extends SlidePageAdapter<Object> {

    public WorkBoxSlideViewPageAdapter(ViewPager viewPager, Collection<Object> datas, int itemLayoutId) {
        super(viewPager, datas, itemLayoutId);
    }


    /**
     * Rows are pages and columns are the four slots; fillColors and borderColors are read with the
     * same indexes, so any non-empty title needs colour strings at the same page and slot.
     */
    public String[][] titles = {
            {"待我审批", "我的申请", "", "今日签到"},
    };
    /**
     * Starts empty, so no badge text is set until setBadgeCounts supplies counts; a missing row or
     * column leaves that slot's text as it was.
     */
    public int[][] badgeCounts = new int[][]{};
    /**
     * These id arrays are indexed by slot 0 to 3, matching the four passes of the loop in
     * bindItem.
     */
    public int[] titleIds = {R.id.tv_title1, R.id.tv_title2, R.id.tv_title3, R.id.tv_title4};
    public int[] cityIds = {R.id.city1, R.id.city2, R.id.city3, R.id.city4};
    public int[] boxIds = {R.id.ll_box1, R.id.ll_box2, R.id.ll_box3, R.id.ll_box4};
    public String[][] fillColors = {
            {"#FFF1F1", "#F3F5FA", "", "#E8FEFB"},
    };
    public String[][] borderColors = {
            {"#FF7A7A", "#BABEC9", "", "#159FF8"},
    };

    private OnWorkBoxClickListener workBoxClickListener;

    public void setOnWorkBoxClickListener(OnWorkBoxClickListener onWorkBoxClickListener) {
        this.workBoxClickListener = onWorkBoxClickListener;
    }

    /**
     * Replaces the whole array and calls notifyDataSetChanged, so bound pages are redrawn with the
     * new numbers.
     */
    public void setBadgeCounts(int[][] counts) {
        this.badgeCounts = counts;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(AdapterHolder holder, Object data, int position) {
        // There are always four slots, one per id in the arrays; a page with fewer titles leaves
        // the remaining slots empty and hidden.
        for (int i = 0; i < 4; i++) {
            final String title;
            // With the single title row, page 0 reads its titles, while page 1 fails the length
            // check, so all four of its slots become empty and hidden.
            if (titles.length > position && titles[position].length > i) {
                title = titles[position][i];
            } else {
                title = "";
            }

            final ViewGroup box = holder.a(boxIds[i]);
            // an empty title hides the box
            if (StringUtils.a(title)) {
                box.setVisibility(View.GONE);
            } else {
                holder.a(titleIds[i], title);
                box.setVisibility(View.VISIBLE);
                // Copied into final locals so the click listener reports this page and slot, e.g.
                // a tap on the fourth box of page 0 sends (0, 3).
                final int page = position;
                final int own = i;
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (workBoxClickListener != null) {
                            workBoxClickListener.onWorkBoxClick(page, own);
                        }
                    }
                });
                CircleTextImageView cityView = holder.a(cityIds[i]);
                // The text takes the border colour, so slot 0 gets fill #FFF1F1 with border and
                // text #FF7A7A.
                cityView.setFillColor(Color.parseColor(fillColors[position][i]));
                cityView.setBorderColor(Color.parseColor(borderColors[position][i]));
                cityView.setTextColor(Color.parseColor(borderColors[position][i]));
                // The bounds check lets counts cover fewer pages or slots than titles without
                // indexing past the array.
                if (badgeCounts.length > position && badgeCounts[position].length > i) {
                    cityView.setText(String.valueOf(badgeCounts[position][i]));
                }
            }
        }
    }

    public interface OnWorkBoxClickListener {
        public void onWorkBoxClick(int page, int own);
    }

}
