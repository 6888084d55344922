/*
 * Enum of three constants; a BaseBean starts as INACTIVE.
 */
package com.beldanex.timelinestepview

/**
 * The state of one step: done (ACTIVE), not reached (INACTIVE), or the step in progress (CURRENT).
 */
enum class TimeLineState {
    ACTIVE, INACTIVE, CURRENT
}
