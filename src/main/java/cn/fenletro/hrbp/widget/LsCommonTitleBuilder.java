/*
 * Binds to the title bar found under the id rl_titlebar in an activity or view, caches each child
 * widget once in the constructor, and offers chainable setters that show, hide, fill or wire those
 * widgets. Visibility follows content: empty text or a non-positive resource id hides the matching
 * view. The constructors pad the bar's top and lock the search field; showSearch later reveals and
 * unlocks it. The right icon and right text share one listener behind a double-click filter, and
 * the drop-down selector builds its menu on the first tap and keeps it in a field.
 */
package cn.fenletro.hrbp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.dialog.DropDownMenu;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 标题栏构建器：包含左侧按钮与文字、标题、右侧按钮与文字，以及搜索、分段、下拉选择等控件。
 */
public class LsCommonTitleBuilder {

    /**
     * Root of the bar; every other view field is looked up inside it, and all of them stay null
     * when the layout has no rl_titlebar.
     */
    private View titleBar;
    private TextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView rightIcon2;
    private ImageView rightIcon3;
    private TextView leftText;
    private TextView rightText;

    private LinearLayout searchLayout;
    private LinearLayout searchContainer;
    private TextView searchText;
    private EditText searchEdit;
    private ImageView searchDeleteIcon;
    private TextView cancelText;
    private SegmentView segmentView;

    private LinearLayout selectedLayout;
    private TextView selectedText;
    private ImageView selectedIcon;

    private DropDownMenu dropDownMenu;

    private SlidingTabLayout tabStrip;

    public LsCommonTitleBuilder(Activity activity) {
        titleBar = activity.findViewById(R.id.rl_titlebar);
        // Without a title bar the constructor stops here and leaves every child field null; of the
        // setters, only setRightClickListener and the icon2 and icon3 listener setters check for
        // this case.
        if (titleBar == null) return;

        // The value from DensityUtils.f becomes top padding only, so the bar's content starts that
        // many pixels below its top edge.
        int statusBarHeight = DensityUtils.f(activity);
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        titleText = (TextView) titleBar.findViewById(R.id.titlebar_tv_title);
        leftIcon = (ImageView) titleBar.findViewById(R.id.titlebar_iv_left);
        rightIcon = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right);
        rightIcon2 = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right2);
        rightIcon3 = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right3);
        leftText = (TextView) titleBar.findViewById(R.id.titlebar_tv_left);
        rightText = (TextView) titleBar.findViewById(R.id.titlebar_tv_right);

        searchLayout = (LinearLayout) titleBar.findViewById(R.id.titlebar_search);
        searchContainer = (LinearLayout) titleBar.findViewById(R.id.ll_search);
        searchText = (TextView) titleBar.findViewById(R.id.tv_search);
        searchEdit = (EditText) titleBar.findViewById(R.id.edt_search);
        searchDeleteIcon = (ImageView) titleBar.findViewById(R.id.iv_search_delete);
        cancelText = (TextView) titleBar.findViewById(R.id.tv_cancel);
        segmentView = (SegmentView) titleBar.findViewById(R.id.titlebar_seg);

        selectedLayout = (LinearLayout) titleBar.findViewById(R.id.ll_selected);
        selectedText = (TextView) titleBar.findViewById(R.id.tv_selected);
        selectedIcon = (ImageView) titleBar.findViewById(R.id.iv_selected);

        tabStrip = (SlidingTabLayout) titleBar.findViewById(R.id.tab_strip);
        // The search field starts unable to take focus or keyboard input, and showSearch is what
        // turns it on.
        setSearchEditable(false);
    }
    /**
     * 在给定View中查找标题栏的构造函数
     *
     * @param view 包含titlebar xml的view
     */
    public LsCommonTitleBuilder(View view) {
        // Same lookups as the activity constructor, but DensityUtils.f is given the application
        // context from AppContext instead of an activity.
        titleBar = view.findViewById(R.id.rl_titlebar);
        if (titleBar == null) return;

        int statusBarHeight = DensityUtils.f(AppContext.getInstance());
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        titleText = (TextView) titleBar.findViewById(R.id.titlebar_tv_title);
        leftIcon = (ImageView) titleBar.findViewById(R.id.titlebar_iv_left);
        rightIcon = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right);
        rightIcon2 = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right2);
        rightIcon3 = (ImageView) titleBar.findViewById(R.id.titlebar_iv_right3);
        leftText = (TextView) titleBar.findViewById(R.id.titlebar_tv_left);
        rightText = (TextView) titleBar.findViewById(R.id.titlebar_tv_right);
        searchLayout = (LinearLayout) titleBar.findViewById(R.id.titlebar_search);
        searchContainer = (LinearLayout) titleBar.findViewById(R.id.ll_search);
        searchText = (TextView) titleBar.findViewById(R.id.tv_search);
        searchEdit = (EditText) titleBar.findViewById(R.id.edt_search);
        searchDeleteIcon = (ImageView) titleBar.findViewById(R.id.iv_search_delete);
        cancelText = (TextView) titleBar.findViewById(R.id.tv_cancel);
        segmentView = (SegmentView) titleBar.findViewById(R.id.titlebar_seg);

        selectedLayout = (LinearLayout) titleBar.findViewById(R.id.ll_selected);
        selectedText = (TextView) titleBar.findViewById(R.id.tv_selected);
        selectedIcon = (ImageView) titleBar.findViewById(R.id.iv_selected);

        tabStrip = (SlidingTabLayout) titleBar.findViewById(R.id.tab_strip);

        setSearchEditable(false);
    }

    public View getTitleBar() {
        return titleBar;
    }

    /**
     * Replaces only the root reference: the child fields still point at the views the constructor
     * found, while setColor, setBackgroundRes, the listener null guards and the drop-down anchor
     * use the new root.
     */
    public void setTitleBar(View view) {
        this.titleBar = view;
    }

    public LsCommonTitleBuilder setColor(int color) {
        titleBar.setBackgroundColor(color);
        return this;
    }

    public LsCommonTitleBuilder setBackgroundRes(int resid) {
        titleBar.setBackgroundResource(resid);
        return this;
    }

    /**
     * The drawable's minimum width and height become its bounds because setCompoundDrawables draws
     * with whatever bounds are set; the image goes to the right of the title, with space_3 as the
     * gap.
     */
    public LsCommonTitleBuilder setTitleDrawable(int id) {
        Drawable drawable = AppContext.getInstance().getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, drawable, null);
        titleText.setCompoundDrawablePadding((int) AppContext.getInstance().getResources().getDimension(R.dimen.space_3));
        return this;
    }

    /**
     * 设置标题
     */
    public LsCommonTitleBuilder setTitle(String text) {
        // Null or empty text hides the title, and the text is assigned either way, so a hidden
        // title holds the empty value.
        titleText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        titleText.setText(text);
        return this;
    }

    public LsCommonTitleBuilder setTitleClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置左侧图标
     */
    public LsCommonTitleBuilder setLeftIcon(int resId) {
        // A resId of 0 or below hides the icon and leaves its previous image in place, unlike the
        // right-side icon setters.
        leftIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            leftIcon.setImageResource(resId);
        }
        return this;
    }

    /**
     * 设置左侧标题
     */
    public LsCommonTitleBuilder setLeftText(String text) {
        leftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        leftText.setText(text);
        return this;
    }

    /**
     * 设置左侧的事件
     */
    public LsCommonTitleBuilder setLeftClickListener(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
        leftText.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置右侧的图标
     */
    public LsCommonTitleBuilder setRightIcon(int resId) {
        // Visibility depends on resId > 0, but resId reaches setImageResource in every case,
        // including 0.
        rightIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        rightIcon.setImageResource(resId);
        return this;
    }

    public LsCommonTitleBuilder setRightIcon2(int resId) {
        rightIcon2.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        rightIcon2.setImageResource(resId);
        return this;
    }

    public LsCommonTitleBuilder setRightIcon3(int resId) {
        rightIcon3.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        rightIcon3.setImageResource(resId);
        return this;
    }

    /**
     * 设置右侧的标题
     */
    public LsCommonTitleBuilder setRightText(String text) {
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightText.setText(text);
        return this;
    }

    /**
     * 设置右边文字是否可以点选
     */
    public LsCommonTitleBuilder setRightEnabled(boolean enabled) {
        // A disabled view doesn't deliver clicks, so the listener from setRightClickListener won't
        // run; the color switches between white and a fixed parsed color to show the state.
        rightText.setEnabled(enabled);
        rightText.setTextColor(enabled ? Color.WHITE : Color.parseColor("#99FFFFFF"));
        return this;
    }

    public LsCommonTitleBuilder setRightClickListener(final View.OnClickListener listener) {
        // Returns unchanged when the constructor found no title bar.
        if (titleBar == null) return this;
        // The right icon and the right text each get a wrapper that asks
        // Utils.isFastDoubleClick(700L) first and drops the click when it returns true; a null
        // listener is accepted and then a tap does nothing.
        rightIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 700毫秒内的重复点击不处理
                        if (Utils.isFastDoubleClick(700L)) {
                            return;
                        }
                        if (null != listener) {
                            listener.onClick(v);
                        }
                    }
                });
        rightText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastDoubleClick(700L)) {
                            return;
                        }
                        if (null != listener) {
                            listener.onClick(v);
                        }
                    }
                });
        return this;
    }

    public LsCommonTitleBuilder setRightIcon2ClickListener(final View.OnClickListener listener) {
        if (titleBar == null) return this;
        // Unlike the right icon and right text, icon2 and icon3 get the listener directly, with no
        // double-click filter.
        rightIcon2.setOnClickListener(listener);
        return this;
    }

    public LsCommonTitleBuilder setRightIcon3ClickListener(final View.OnClickListener listener) {
        if (titleBar == null) return this;
        rightIcon3.setOnClickListener(listener);
        return this;
    }

    public View getTitleBarView() {
        return titleBar;
    }

    /**
     * These id getters return the layout ids, which match the View passed to onClick when that
     * view is tapped.
     */
    public int getTitleId() {
        return titleText.getId();
    }

    public int getLeftTextId() {
        return this.leftText.getId();
    }

    public int getLeftIconId() {
        return this.leftIcon.getId();
    }

    public int getRightTextId() {
        return this.rightText.getId();
    }

    public int getRightIconId() {
        return this.rightIcon.getId();
    }

    public View getRightIcon() {
        return rightIcon;
    }

    public int getRightIcon2Id() {
        return this.rightIcon2.getId();
    }

    public View getRightIcon2() {
        return rightIcon2;
    }

    public int getRightIcon3Id() {
        return this.rightIcon3.getId();
    }

    public View getRightIcon3() {
        return rightIcon3;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getLeftIcon() {
        // Also forces the left icon visible before handing it out, even if setLeftIcon hid it.
        leftIcon.setVisibility(View.VISIBLE);
        return leftIcon;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public LinearLayout getSearchLayout() {
        return searchLayout;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public ImageView getSearchDeleteIcon() {
        return searchDeleteIcon;
    }

    public void setSearchEditable(boolean canInput) {
        // EditText设置成可以用键盘输入
        if (searchEdit instanceof EditText) {
            searchEdit.setFocusableInTouchMode(canInput);
            searchEdit.setFocusable(canInput);
        }
    }

    /**
     * 设置搜索内容
     */
    public void setSearchText(String str) {
        // Null or empty text leaves the container and its text as they were; this method never
        // hides the container.
        if (!TextUtils.isEmpty(str)) {
            searchContainer.setVisibility(View.VISIBLE);
            searchText.setText(str);
        }
    }


    public void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);
        // Revealing the layout and unlocking the field happen together here; showing searchLayout
        // some other way leaves the field non-focusable.
        setSearchEditable(true);
    }

    public SegmentView getSegmentView(){
        return segmentView;
    }

    public LsCommonTitleBuilder setSegments(String[] segments, RelativeLayout.LayoutParams layoutParams,SegmentView.SegmentViewClickListener segmentViewClickListener){
        if(segmentView == null && segments != null && segments.length > 1)
            return this;

        // Hides the title so the segment control takes its place, then hands the segments and
        // layout parameters to it.
        titleText.setVisibility(View.GONE);
        segmentView.setVisibility(View.VISIBLE);
        segmentView.setSegments(segments,layoutParams);
        // A null listener keeps whatever listener the segment view already had.
        if(segmentViewClickListener != null)
            segmentView.setOnSegmentViewClickListener(segmentViewClickListener);
        // Index 0 is selected last, once the segments and any listener are in place.
        segmentView.clickSegment(0);

        return this;
    }

    public SlidingTabLayout getTabStrip() {
        return tabStrip;
    }

    public void setSelectedMenu(final String defaultKey, final Map<String, String> mapData,
                                final DropDownMenu.OnItemSelectedListener listener) {
        // The label is set from mapData right away, but the menu itself waits for the first tap.
        selectedLayout.setVisibility(View.VISIBLE);
        selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built once and cached in dropDownMenu, so the defaultKey, mapData
                // and listener from the first tap stay in use even if setSelectedMenu is called
                // again.
                if (dropDownMenu == null) {
                    int[] location = new int[2];
                    selectedLayout.getLocationOnScreen(location);
                    // The popup's vertical position is the selector's top on screen plus its
                    // height, i.e. its bottom edge: a top at 60 and a height of 48 give 108. It is
                    // measured at the first tap only.
                    dropDownMenu = new DropDownMenu(AppContext.getInstance())
                            .createPopupWindow(location[1] + selectedLayout.getHeight())
                            .populateItems(defaultKey, mapData)
                            .setOnItemSelectedListener(new DropDownMenu.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(String key, String value) {
                                    // A pick updates the label before the caller's listener runs,
                                    // and a null listener is allowed.
                                    selectedText.setText(value);
                                    if (listener != null) {
                                        listener.onItemSelected(key, value);
                                    }
                                }

                                @Override
                                public void onDismiss2() {
                                    // On dismissal the arrow points down again, pairing with the
                                    // up arrow set when the menu opens.
                                    selectedIcon.setImageResource(R.mipmap.title_arrows_down);
                                }
                            });
                }

                dropDownMenu.show(titleBar);
                // Every tap shows the cached menu anchored to the title bar and flips the arrow
                // up.
                selectedIcon.setImageResource(R.mipmap.title_arrows_up);
            }
        });
        // If defaultKey isn't in mapData, get returns null and the label shows no text.
        selectedText.setText(mapData.get(defaultKey));
    }
}
