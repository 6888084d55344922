/*
 * Reads the paging numbers of a list reply and exposes them through ListEntity; any missing key
 * reads as 0. getList returns a new empty list on every call, so subclasses supply the items
 * themselves.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the paged list beans: the paging fields of a list reply ({"current_page", "last_page",
 * "total", "data": [...]}); subclasses read the items.
 */
public class ListEntityImpl<T extends Entity> extends Entity implements ListEntity<T> {

    private int currentPage;
    private int maxPage;
    private int total;

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        // Example: {"current_page":2,"last_page":5,"total":48} gives current page 2, maximum page
        // 5 and total 48.
        currentPage = json.optInt("current_page");
        maxPage = json.optInt("last_page");
        total = json.optInt("total");
    }

    @Override
    public List<T> getList() {
        return new ArrayList<>();
    }

    @Override
    public int getMaxPage() {
        return maxPage;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotal() {
        return total;
    }
}
