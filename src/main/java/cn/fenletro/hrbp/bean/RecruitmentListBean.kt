/*
 * One page of resume entries. The paging fields are inherited from PagingEntity, and data holds
 * the entries. Each entry may carry a list of attachments. Every nested type is Serializable, so
 * the whole page can be serialized.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

class RecruitmentListBean : PagingEntity() {

    /**
     * Stays null until it is assigned, so callers must handle a missing list as well as an empty
     * one.
     */
    var data: List<DataBean>? = null

    class DataBean : Serializable {

        var resume_id: String? = null
        var name: String? = null
        var origin: String? = null
        var origin_str: String? = null
        var age: String? = null
        var birth_year: String? = null
        var gender: String? = null
        var education: String? = null
        var education_name: String? = null
        var work_start_year: String? = null
        var work_year: String? = null
        var marital_str: String? = null
        var add_at: String? = null
        var handle_at: String? = null
        var interview_start: String? = null
        var interview_end: String? = null
        var is_new: String? = null
        var new_num: String? = null
        var suit_title: String? = null
        var suit_title_name: String? = null
        var attachment: List<AttachmentBean>? = null

        /**
         * Size defaults to zero, and the other attachment fields stay null when no value is set.
         */
        class AttachmentBean : Serializable {

            var id: String? = null
            var name: String? = null
            var size: Int = 0
            var source: String? = null
            var thumb: String? = null
        }
    }
}
