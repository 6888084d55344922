/*
 * Models one group of a pay slip: a title, a total amount, a colour string and a list of named
 * line items, each with an amount and a formula. setDataFromJson reads the group fields, then
 * builds one Item per element of the "list" array, in array order.
 */
package cn.fenletro.hrbp.bean.slip;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlipItem extends Entity {
    private String mTitle;
    /**
     * Kept as a primitive double; getMoney returns it boxed.
     */
    private double mMoney;
    private String mColor;

    List<Item> mItemList = new ArrayList<Item>();

    public String getTitle() {
        return mTitle;
    }

    public Double getMoney() {
        return mMoney;
    }

    public String getColor() {
        return mColor;
    }

    public List<Item> getItemList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        mTitle = json.optString("title");
        // optDouble yields NaN when "money" is missing or not numeric, so code formatting getMoney
        // should expect NaN rather than zero.
        mMoney = json.optDouble("money");
        mColor = json.optString("color");

        // Rebuilt on every parse; a missing "list" array leaves it empty.
        mItemList = new ArrayList<Item>();
        JSONArray itemArr = json.optJSONArray("list");
        if (itemArr != null) {
            for (int i = 0; i < itemArr.length(); i++) {
                Item item = new Item();
                item.setDataFromJson(itemArr.getJSONObject(i));
                mItemList.add(item);
            }
        }
    }

    public static class Item extends Entity {
        @EntityDescribe(name = "formula", needOpt = true)
        public String formula;
        /**
         * Unlike the group total, the line amount stays a String, exactly as the annotation maps
         * it.
         */
        @EntityDescribe(name = "money", needOpt = true)
        public String money;
        @EntityDescribe(name = "name", needOpt = true)
        public String name;

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getFormula() {
            return formula;
        }
    }
}
