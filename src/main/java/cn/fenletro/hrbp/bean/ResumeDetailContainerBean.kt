/*
 * Holds a resume's detail record together with boolean flags, its interview list and its
 * dynamic-state entries as one mutable, Serializable object graph. Every property starts as null,
 * false or 0, so a reader must null-check the nested record and both lists before use. Each nested
 * class is also Serializable, which Java serialization requires of every non-transient object
 * reachable from the container.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

class ResumeDetailContainerBean : Serializable {
    /**
     * 简历详情数据
     */
    var resume_detail: ResumeDetailBean? = null
    /**
     * All these flags start false, so a flag that was never set reads the same as one set to
     * false.
     */
    var isIs_give_up: Boolean = false
    var isRecommend: Boolean = false
    var isAdmission: Boolean = false
    var isCan_edit: Boolean = false
    var isCan_interview: Boolean = false
    var resume_evaluate: Boolean = false
    var interview_evaluate: Boolean = false
    var app_view: Boolean = false
    var isMove_to_new: Boolean = false
    /**
     * A null list and an empty list are different states, so code that loops over either must
     * handle both.
     */
    var interviews: List<InterviewsBean>? = null
    var dynamic_state: List<DynamicStateBean>? = null


    /**
     * Every field is a nullable String, including ones that look numeric such as age and
     * birth_year, so no number conversion happens here.
     */
    class ResumeDetailBean : Serializable {
        var id: String? = null
        var last_interview_time: String? = null
        var tenant_id: String? = null
        var name: String? = null
        var phone: String? = null
        var gender: String? = null
        var address: String? = null
        var birth_year: String? = null
        var age: String? = null
        var work_start_year: String? = null
        var work_year: String? = null
        var education: String? = null
        var origin: String? = null
        var origin_str: String? = null
        var ext_id: String? = null
        var recruiter: String? = null
        var recruiter_title: String? = null
        var recruiter_avatar: String? = null
        var suit_title: String? = null
        var suit_title_name: String? = null
        var is_update: String? = null
        var is_new: String? = null
        var is_receive: String? = null
        var education_name: String? = null
        var marital: String? = null
        var marital_str: String? = null
        var gender_str: String? = null
        var attachment: List<AttachmentBean>? = null

        class AttachmentBean : Serializable {
            var id: String? = null
            var source: String? = null
            var name: String? = null
            /**
             * size is the only non-null field in this class and reads 0 when unset.
             */
            var size: Int = 0
            var thumb: String? = null
        }
    }

    class InterviewsBean : Serializable {
        var id: String? = null
        var status: String? = null
        var interviewer: String? = null
        var status_name: String? = null
        var initiator: String? = null
        var interviewer_name: String? = null
        var interviewer_time: String? = null
        var tenant_id: String? = null
        var resume_id: String? = null
        var start_at: String? = null
        var end_at: String? = null
        var date: String? = null
        var remark: String? = null
        var place: String? = null
    }


    class DynamicStateBean : Serializable {
        var action: String? = null
        var type: String? = null
        var interviewer: String? = null
        var created_at: String? = null
        /**
         * is_read is a non-null Int that defaults to 0, unlike the other fields here, which
         * default to null.
         */
        var is_read: Int = 0
        var evaluate: String? = null
        var interview_time: String? = null
        var interview_place: String? = null
        var name: String? = null
        var remark: String? = null

    }
}
