/*
 * Groups a meeting page (a count plus a PanelMeeting list), meeting and resume counts, and
 * per-date flags into one Serializable object. Counts default to 0 and lists to null.
 */
package cn.fenletro.hrbp.bean

import cn.fenletro.hrbp.bean.manager.PanelMeeting
import java.io.Serializable

class ScheduleListBean : Serializable {
    var meeting_list: MeetingListBean? = null
    var meeting_count: Int = 0
    var resume_count: Int = 0
    var meeting_feature: List<MeetingFeatureBean>? = null

    class MeetingListBean : Serializable {
        var num: Int = 0
        var data: List<PanelMeeting>? = null

    }

    class MeetingFeatureBean : Serializable {
        var date: String? = null
        var is_affair: Boolean = false
    }
}
