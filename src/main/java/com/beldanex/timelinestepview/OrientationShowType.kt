/*
 * TimeLineStepView lays out CENTER_HORIZONTAL steps with a horizontal LinearLayoutManager and the
 * other two vertically.
 */
package com.beldanex.timelinestepview

/**
 * The item layout of a step: item_time_line (TIMELINE), item_vertical_progress (CENTER_VERTICAL)
 * or item_horizontal_progress (CENTER_HORIZONTAL, steps laid out across).
 */
enum class OrientationShowType {
    TIMELINE, CENTER_VERTICAL, CENTER_HORIZONTAL
}
