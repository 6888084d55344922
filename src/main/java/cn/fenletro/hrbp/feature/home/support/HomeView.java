/*
 * Declares what the home screen must offer to whatever drives it. It gives access to its host
 * activity and to its title, icon, panel, work, manager, notice and schedule views. It also takes
 * calls to show the panel driver, messages and schedule, to switch refresh and progress state, and
 * to reload data.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.manager.PanelDriver;
import cn.fenletro.hrbp.bean.manager.ScheduleList;

import org.json.JSONObject;

/**
 * 主界面首页
 */
public interface HomeView {

    void showPanelDriver(PanelDriver data);

    void loadMessages(MSG_LOAD_TYPE type,JSONObject data);

    /**
     * 日程列表
     */
    void loadSchedule(SCHEDULE_LOAD_TYPE orgData, ScheduleList scheduleData);

    /**
     * 是否正在刷新
     */
    void setRefreshing(boolean refreshing);

    Activity getHostActivity();

    ViewGroup getPanelContainer();

    TextView getTitleText();

    ImageView getLeftIcon();

    ImageView getRightIcon();

    ViewGroup getWorkContainer();

    ViewGroup getManagerContainer();

    TextView getNoticeTitle();

    TextView getNoticeSubtitle();

    void showProgress();

    void hideProgress();

    LinearLayout getScheduleLayout();

    /**
     * The two load-type enums hold the same three constants but are separate types, so one cannot
     * be passed where the other is expected.
     */
    public enum MSG_LOAD_TYPE{
        ALL_REFRESH,
        WORK_REFRESH,
        MANAGER_REFRESH,
    }

    public enum SCHEDULE_LOAD_TYPE{
        ALL_REFRESH,
        WORK_REFRESH,
        MANAGER_REFRESH,
    }

    void reloadData();
}
