/*
 * Holds the detail of one radio record parsed from a JSON object. setDataFromJson lets the base
 * entity process the response, then maps the whole object onto a private Detail holder through
 * GsonUtils. Each getter reads through that holder and falls back to 0, false or an empty string
 * while the holder is null, so callers can read before parsing without checking for null.
 */
package cn.fenletro.hrbp.bean.radio;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioDetail extends Entity {

    private Detail mDetail;

    public int getTotal() {
        return null != mDetail ? mDetail.total : 0;
    }

    public int getCreated_id() {
        return null != mDetail ? mDetail.created_id : 0;
    }

    public int getRadio_id() {
        return null != mDetail ? mDetail.radio_id : 0;
    }

    public int getTenant_id() {
        return null != mDetail ? mDetail.tenant_id : 0;
    }

    /**
     * The flags arrive as ints and only the value 1 counts as true, so 0 or any other number reads
     * as false.
     */
    public boolean isComment() {
        return null != mDetail && mDetail.if_comment == 1;
    }

    public boolean isCreator() {
        return null != mDetail && mDetail.if_create == 1;
    }

    public String getCreated_at() {
        return null != mDetail ? mDetail.created_at : "";
    }

    public String getRadio_title() {
        return null != mDetail ? mDetail.radio_title : "";
    }

    public String getRadio_content() {
        return null != mDetail ? mDetail.radio_content : "";
    }

    public String getCreated_name() {
        return null != mDetail ? mDetail.created_name : "";
    }

    @Override
    public void setDataFromJson(JSONObject response) throws JSONException {
        super.setDataFromJson(response);
        mDetail = GsonUtils.fromJson2(response.toString(), Detail.class);
    }

    /**
     * A plain holder of the response values, read only through the outer getters.
     */
    public class Detail {

        private int total;
        private int created_id;
        private int radio_id;
        private int tenant_id;
        private int if_comment;
        private int if_create;
        private String created_at;
        private String radio_title;
        private String radio_content;
        private String created_name;
    }
}
