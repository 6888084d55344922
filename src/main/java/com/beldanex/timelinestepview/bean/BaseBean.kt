/*
 * Every property is open, so subclasses can override the accessors. TimeLineStepAdapter is typed
 * on subclasses of this class.
 */
package com.beldanex.timelinestepview.bean

import com.beldanex.timelinestepview.TimeLineState

/**
 * One step of a TimeLineStepView: its state and the texts shown left and right of the line (null or
 * empty hides a text).
 */
open class BaseBean {
    /**
     * A new step starts INACTIVE until its state is set.
     */
    open var timeLineState: TimeLineState = TimeLineState.INACTIVE
    open var rightTitle: String? = null
    open var rightTime: String? = null
    open var leftTitle: String? = null
    open var leftTime: String? = null
}
