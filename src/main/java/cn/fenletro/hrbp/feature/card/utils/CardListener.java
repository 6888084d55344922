/*
 * Gives two pages one listener type: each presenter-facing method forwards to one or two page
 * hooks, and a page overrides only the hooks it uses. Because every method is empty by default, a
 * hook neither page overrides is simply skipped.
 */
package cn.fenletro.hrbp.feature.card.utils;

import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.bean.home.DailyVacate;

import java.util.Map;

/**
 * 打卡面板回调：CardPresenter 在各个阶段调用前一组方法，它们再转给页面覆写的方法。
 * 首页（WorkHomeFragment）与考勤打卡页（AttendanceCardFragment）覆写的名称不同，这里全部给出空实现。
 */
public abstract class CardListener {

    // ---- CardPresenter 调用 ----

    /**
     * 每秒一次，带着当前的打卡数据（加载完成前为 null），用来刷新时钟和打卡记录。
     */
    public void onTimerTick(WorkHomeExpect home, DailyVacate vacate) {
        // Both hooks are called, data first, so the home page and the attendance page each receive
        // the tick through their own override.
        onDataLoaded(home, vacate);
        onCardInfoLoaded(home, vacate);
    }

    /**
     * 工作台面板数据（班次、各项数量）已加载。
     */
    public void onWorkHomeLoaded(WorkHomeExpect home) {
        onShiftLoaded(home);
        onHomeExpectLoaded(home);
    }

    /**
     * 当日请假数据开始加载。
     */
    public void onDailyVacateLoading() {
        onLoadingStart();
    }

    /**
     * 当日请假数据加载结束（成功或失败）。
     */
    public void onDailyVacateFinished() {
        onLoadingEnd();
    }

    /**
     * sign(false)：只检测考勤范围，不提交打卡。
     */
    public void onSignCancelled() {
        onMaskStart();
        onMaskAnimate();
    }

    /**
     * 不在范围内，开始申请定位权限（会弹出系统对话框）。
     */
    public void onLocationCheckStart() {
        // Pauses before showing the waiting state; onSignFlowFinished undoes both in the same
        // order.
        onPaused();
        onShowWaiting();
    }

    /**
     * 权限申请流程结束。
     */
    public void onSignFlowFinished() {
        onResumed();
        onHideWaiting();
    }

    /**
     * 打卡请求发出。
     */
    public void onAddCardStart() {
        onCardStart();
        onShowLoading();
    }

    /**
     * 打卡请求返回非 0 的 code。
     */
    public void onAddCardResult(int code) {
    }

    /**
     * 打卡请求失败或返回无法解析。
     */
    public void onAddCardError() {
    }

    /**
     * 打卡请求结束。
     */
    public void onAddCardFinished() {
        onCardEnd();
        onHideLoading();
    }

    // ---- 页面覆写 ----

    public void onDataLoaded(WorkHomeExpect home, DailyVacate vacate) {
    }

    public void onCardInfoLoaded(WorkHomeExpect home, DailyVacate vacate) {
    }

    public void onShiftLoaded(WorkHomeExpect home) {
    }

    public void onHomeExpectLoaded(WorkHomeExpect home) {
    }

    /**
     * Nothing in this class calls it; a page overrides it and the presenter decides when it runs.
     */
    public void onSignResult(Map<String, Object> result) {
    }

    public void onShowLoading() {
    }

    public void onHideLoading() {
    }

    public void onShowWaiting() {
    }

    public void onHideWaiting() {
    }

    public void onLoadingStart() {
    }

    public void onLoadingEnd() {
    }

    public void onCardStart() {
    }

    public void onCardEnd() {
    }

    public void onMaskStart() {
    }

    public void onMaskAnimate() {
    }

    public void onPaused() {
    }

    public void onResumed() {
    }
}
