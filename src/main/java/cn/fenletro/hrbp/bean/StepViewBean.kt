/*
 * Holds one timeline step's display text and interview details as an immutable, serializable value
 * whose fields default to empty or false; only timeLineState stays mutable, overriding the
 * BaseBean property and starting as INACTIVE.
 */
package cn.fenletro.hrbp.bean

import com.beldanex.timelinestepview.TimeLineState
import com.beldanex.timelinestepview.bean.BaseBean

import java.io.Serializable

data class StepViewBean constructor(
        val name: String = "",
        val nameSuffix: String = "",
        val content: String = "",
        val contentSuffix: String = "",
        val time: String = "",
        val interviewer: String = "",
        val interview_place: String = "",
        val interview_time: String = "",
        val evaluate: String = "",
        val is_read: Boolean = false,
        override var timeLineState: TimeLineState = TimeLineState.INACTIVE
): BaseBean(), Serializable
