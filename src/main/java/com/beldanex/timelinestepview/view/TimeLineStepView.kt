/*
 * Sets itself up in one call: a() chooses the layout manager from the orientation type, wraps the
 * list in an anonymous TimeLineStepAdapter and installs that adapter. The adapter's two hooks
 * forward to the callback. g() only forwards to scrollToPosition.
 */
package com.beldanex.timelinestepview.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import com.beldanex.timelinestepview.OrientationShowType
import com.beldanex.timelinestepview.adapter.TimeLineStepAdapter
import com.beldanex.timelinestepview.bean.BaseBean

/**
 * A RecyclerView of steps on a line. a(list, orientation, callBack) (minified) sets it up and
 * returns its TimeLineStepAdapter for further settings; the callBack adds each step's own views
 * (when its holder is made) and fills them (when it is bound). g(position) (minified) scrolls to a
 * step.
 */
class TimeLineStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface OnInitDataCallBack {
        /** Fills the step at position (bindExtra). */
        fun a(holder: TimeLineStepAdapter.CustomViewHolder, position: Int)

        /** Adds the step's own views to its left and right layouts (initLayouts). */
        fun a(leftLayout: ViewGroup, rightLayout: ViewGroup, holder: TimeLineStepAdapter.CustomViewHolder)
    }

    fun <T : BaseBean> a(
        list: List<T>,
        orientationShowType: OrientationShowType,
        callBack: OnInitDataCallBack
    ): TimeLineStepAdapter<T> {
        // Only CENTER_HORIZONTAL scrolls across; TIMELINE and CENTER_VERTICAL share a vertical
        // manager.
        val orientation = if (orientationShowType == OrientationShowType.CENTER_HORIZONTAL)
            LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        layoutManager = LinearLayoutManager(context, orientation, false)
        val stepAdapter = object : TimeLineStepAdapter<T>(context, list) {
            override fun initLayouts(leftLayout: ViewGroup, rightLayout: ViewGroup, holder: CustomViewHolder) {
                callBack.a(leftLayout, rightLayout, holder)
            }

            override fun bindExtra(holder: CustomViewHolder, position: Int) {
                callBack.a(holder, position)
            }
        }
        // Each call to a() builds a new layout manager and adapter, replacing the ones set before.
        stepAdapter.setOrientationShowType(orientationShowType)
        adapter = stepAdapter
        return stepAdapter
    }

    /** Scrolls to the step at position. */
    fun g(position: Int) {
        scrollToPosition(position)
    }
}
