/*
 * Records whether the item at a given position shows the red point.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

data class RecruitmentReadPointBean(
        val position: Int,
        var isShowRedPoint: Boolean = false
) : Serializable
