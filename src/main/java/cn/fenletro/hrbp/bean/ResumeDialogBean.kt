/*
 * Pairs a fixed title with a checked flag that starts false.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

data class ResumeDialogBean(val title: String, var isChecked: Boolean = false) : Serializable
