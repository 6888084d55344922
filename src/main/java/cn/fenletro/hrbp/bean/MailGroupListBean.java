package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取邮箱发送组接口
 */

public class MailGroupListBean extends ListEntityImpl<MailGroupItemBean> {
    List<MailGroupItemBean> mailList = new ArrayList<>();

    @Override
    public List<MailGroupItemBean> getList() {
        return mailList;
    }

    @Override
    public void setDataFromJson(JSONArray jsonArray) throws JSONException {
        super.setDataFromJson(jsonArray);
        mailList = GsonUtils.parseJsonArray(jsonArray.toString(), MailGroupItemBean.class);
    }


}
