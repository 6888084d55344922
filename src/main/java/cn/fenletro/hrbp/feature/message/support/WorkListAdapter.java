package cn.fenletro.hrbp.feature.message.support;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.WorkList;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;


/**
 * RecyclerView adapter for work notifications. The class type picks the label and icon, and the
 * read state picks the text colours.
 */
public class WorkListAdapter extends LsBaseRecyclerViewAdapter<WorkList.WorkItem> {

    private int unreadColor;
    private int unreadAccentColor;
    private int readColor;

    public WorkListAdapter(RecyclerView recyclerView, Collection<WorkList.WorkItem> datas) {
        super(recyclerView, datas);

        // Colours are resolved once here instead of on every bind.
        Resources resources = AppContext.getInstance().getResources();
        unreadColor =resources.getColor(R.color.color_14);
        unreadAccentColor = resources.getColor(R.color.color_6);
        readColor = resources.getColor(R.color.color_8);

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_work_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, WorkList.WorkItem item, int position, boolean isScrolling) {
        holder.getView(R.id.v_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_date, DateUtils.formatDetailedTime(DateUtils.parseToMillis(item.getCreatedAt(),"yyyy-MM-dd HH:mm")));
        TextView tvType = (TextView) holder.getView(R.id.tv_type);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvMsg = (TextView) holder.getView(R.id.tv_msg);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_content);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvLocation = (TextView) holder.getView(R.id.tv_location);
        boolean isRead = item.isRead();
        // Unread items show a dot and use color_14 for name, message and title. Read items use
        // color_8.
        holder.getView(R.id.v_unread).setVisibility(isRead?View.GONE:View.VISIBLE);
        tvName.setText(item.getEmployeeName());
        tvName.setTextColor(isRead?readColor:unreadColor);
        tvMsg.setText(item.getMsg());
        tvMsg.setTextColor(isRead?readColor:unreadColor);
        tvTitle.setText(item.getTitle());
        tvTitle.setTextColor(isRead?readColor:unreadColor);
        // Time and location are hidden on every bind so reused views don't carry them over from
        // another type.
        tvTime.setVisibility(View.GONE);
        tvLocation.setVisibility(View.GONE);
        switch (item.getClassType()){
            case WorkListFragment.TYPE_APPROVAL:
                tvType.setText("审批");
                ivIcon.setImageResource(R.mipmap.head_approve);
                break;
            case WorkListFragment.TYPE_ATTENDANCE:
                tvType.setText("考勤");
                ivIcon.setImageResource(R.mipmap.head_check);
                break;
            case WorkListFragment.TYPE_MEETING:
                tvType.setText("会议");
                ivIcon.setImageResource(R.mipmap.head_meeting);

                String date = item.getDate();
                holder.setText(R.id.tv_time,
                        "时间："
                                + (TextUtils.isEmpty(date) ? "" : date.length() > 5 ? date.substring(5) : "")
                                + " "
                                + item.getStartAt()
                                + "-"
                                + item.getEndAt()
                );
                holder.setText(R.id.tv_location,"地点："+item.getPlace());
                tvTime.setTextColor(isRead?readColor:unreadAccentColor);
                tvLocation.setTextColor(isRead?readColor:unreadAccentColor);
                break;
            case WorkListFragment.TYPE_RECRUITMENT:

                tvType.setText("招聘");
                ivIcon.setImageResource(R.mipmap.ic_recruitment);

                // Notify types "18" and "24" append the resume name to the message. Types "19" to
                // "21" show the candidate, interview time and place instead.
                if ("18".equals(item.getNotifyType()) || "24".equals(item.getNotifyType())){
                    tvMsg.setText(String.format("%s %s",item.getMsg(),item.getResumeName()));
                }

                if ("19".equals(item.getNotifyType()) || "20".equals(item.getNotifyType()) || "21".equals(item.getNotifyType())){

                    tvTitle.setText(String.format("候选人:%s",item.getResumeName()));

                    String interviewTime = item.getInterviewTime();
                    String time = item.getInterviewTime();
                    // Drop the year and seconds of the start time and join the range with " -"
                    if (!TextUtils.isEmpty(interviewTime) && interviewTime.length() > 5){
                        // If the value has no "~", the substring throws before time is reassigned,
                        // and the raw interview time is shown.
                        try{
                            // For a value shaped like "yyyy-MM-dd HH:mm:ss~HH:mm", this keeps
                            // "MM-dd HH:mm" and appends "~HH:mm". The replace below then gives
                            // "MM-dd HH:mm -HH:mm".
                            time = interviewTime.substring(interviewTime.indexOf("-")+1,interviewTime.indexOf(":")+3)
                                    + interviewTime.substring(interviewTime.indexOf("~"));
                            time = time.replace("~"," -");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    holder.setText(R.id.tv_time,"时间："+time);
                    holder.setText(R.id.tv_location,"地点："+item.getInterviewPlace());
                    tvTime.setTextColor(isRead?readColor:unreadAccentColor);
                    tvLocation.setTextColor(isRead?readColor:unreadAccentColor);

                }


                break;
        }
    }
}
