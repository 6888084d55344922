/*
 * Serializable paging metadata that list responses extend. All fields default to zero or false.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

open class PagingEntity : Serializable {
    var page: Int = 0
    var perpage: Int = 0
    var isHas_more: Boolean = false
    var total: Int = 0
    var max_page: Int = 0
}
