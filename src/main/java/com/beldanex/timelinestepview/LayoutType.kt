/*
 * Plain enum with three constants and no behaviour of its own.
 */
package com.beldanex.timelinestepview

/**
 * Which side of the line shows content: the left layout only, the right layout only, or both.
 */
enum class LayoutType {
    LEFT, RIGHT, ALL
}
