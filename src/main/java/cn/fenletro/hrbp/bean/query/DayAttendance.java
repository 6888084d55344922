/*
 * Turns one day's attendance record into display data. setDataFromJson parses the JSON into an
 * EmployeeDay, builds a two-row list of the earliest and latest valid clock-in times, and raises
 * int flags from comma-separated status codes. The flags are only ever set to 1 here, never
 * cleared, so a flag reads 1 exactly when one of its codes appeared and 0 otherwise. Callers
 * should read getCardList and the flag getters after setDataFromJson.
 */
package cn.fenletro.hrbp.bean.query;

import android.text.TextUtils;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayAttendance extends Entity {

    private int is_paiBan;
    private int is_late;
    private int is_early;
    private int is_holiday;
    private int is_business;
    private int is_out;
    private int is_on_time;
    private int is_absent;
    private int is_absent_late;
    // 未签到
    private int is_un_sign;

    private int has_cards;
    private String status_name;

    /**
     * Each setDataFromJson call replaces this with a new list, so a list fetched before that call
     * keeps its old rows.
     */
    List<CardInfo> mCardList = new ArrayList<>();

    public int getIs_paiBan() {
        return is_paiBan;
    }

    public int getIs_late() {
        return is_late;
    }

    public int getIs_early() {
        return is_early;
    }

    public int getIs_holiday() {
        return is_holiday;
    }

    public int getIs_on_time() {
        return is_on_time;
    }

    public int getIs_out() {
        return is_out;
    }

    public int getIs_absent() {
        return is_absent;
    }

    public int getIs_absent_late() {
        return is_absent_late;
    }

    public int getIs_business() {
        return is_business;
    }

    public int getIs_un_sign() {
        return is_un_sign;
    }

    public int getHas_cards() {
        return has_cards;
    }

    public String getStatus_name() {
        return status_name;
    }

    public List<CardInfo> getCardList() {
        return mCardList;
    }

    @Override
    public void setDataFromJson(JSONObject data) throws JSONException {
        super.setDataFromJson(data);
        EmployeeDay emp = GsonUtils.fromJson2(data.toString(), EmployeeDay.class);
        // The list always holds two rows, earliest then latest, in that order. An empty or null
        // time becomes an empty string instead of a skipped row, so the size stays at two.
        mCardList = new ArrayList<>();
        if (TextUtils.isEmpty(emp.card_first)) {
            mCardList.add(new CardInfo("最早有效打卡时间", ""));
        } else {
            mCardList.add(new CardInfo("最早有效打卡时间", emp.card_first));
        }
        if (TextUtils.isEmpty(emp.card_last)) {
            mCardList.add(new CardInfo("最晚有效打卡时间", ""));
        } else {
            mCardList.add(new CardInfo("最晚有效打卡时间", emp.card_last));
        }
        // Codes are matched as exact strings after splitting on commas, and a code the switch does
        // not list leaves every flag unchanged. Example: "1,4" sets is_late and is_early. A value
        // of "2" also sets is_late, and " 1" with a leading space matches nothing.
        if (!TextUtils.isEmpty(emp.status_card)) {
            String[] cardStatus = emp.status_card.split(",");
            for (int i = 0; i < cardStatus.length; i++) {
                switch (cardStatus[i]) {
                    case "0":
                        // 正常上班
                        is_on_time = 1;
                        break;
                    case "1":
                        // 上班迟到
                        is_late = 1;
                        break;
                    case "2":
                        is_late = 1;
                        break;
                    case "3":
                        is_absent_late = 1;
                        break;
                    case "4":
                        is_early = 1;
                        break;
                    case "5":
                        // 未签到
                        is_un_sign = 1;
                        break;
                    case "6":
                        // 缺席
                        is_absent = 1;
                        break;
                }
            }
        }
        // Leave codes come from a separate field with their own numbering: "1" sets is_holiday,
        // "3" sets is_business and "4" sets is_out.
        if (!TextUtils.isEmpty(emp.status_vacate)) {
            String[] vacateStatus = emp.status_vacate.split(",");
            for (int i = 0; i < vacateStatus.length; i++) {
                switch (vacateStatus[i]) {
                    case "1":
                        is_holiday = 1;
                        break;
                    case "2":
                        break;
                    case "3":
                        // 出差
                        is_business = 1;
                        break;
                    case "4":
                        // 外出
                        is_out = 1;
                        break;
                    case "5":
                        break;
                    case "6":
                        break;
                }
            }
        }
    }

    /**
     * Serves only as the parse target for the four raw fields read in setDataFromJson, and is not
     * kept after that method returns.
     */
    public static class EmployeeDay {
        private String card_first;
        private String card_last;
        private String status_card;
        private String status_vacate;
    }


    /**
     * One labelled time row. dated_at holds the raw time text from the record, or "" when the
     * record had none.
     */
    public static class CardInfo extends Entity {

        public CardInfo(String list_name, String dated_at) {
            this.list_name = list_name;
            this.dated_at = dated_at;
        }

        private String list_name;
        private String dated_at;

        public void setList_name(String list_name) {
            this.list_name = list_name;
        }

        public void setDated_at(String dated_at) {
            this.dated_at = dated_at;
        }

        public String getList_name() {
            return list_name;
        }

        public String getDated_at() {
            return dated_at;
        }
    }
}
