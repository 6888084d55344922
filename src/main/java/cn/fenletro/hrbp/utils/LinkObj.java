/*
 * Holds one parsed in-app link: the raw link, the LinkType it matched, the regex groups of that
 * match and the URI query, which getQueryParams splits into key/value pairs.
 */
package cn.fenletro.hrbp.utils;

import java.util.HashMap;

import org.kymjs.kjframe.utils.StringUtils;

public class LinkObj {
    private String link;
    private LinkUtils.LinkType linkType;
    private String[] groups;
    private String query;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public LinkUtils.LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkUtils.LinkType linkType) {
        this.linkType = linkType;
    }

    public String[] getGroups() {
        return groups;
    }

    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Keeps only pairs with exactly one '=', e.g. "id=7&flag&a=b=c&x=" gives {id=7}, since "x="
     * loses its empty value in split; a later duplicate key overwrites an earlier one.
     */
    public HashMap<String, String> getQueryParams() {
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtils.a(query)) {
            for (String attr : query.split("&")) {
                if (attr.split("=").length == 2) {
                    map.put(attr.split("=")[0], attr.split("=")[1]);
                }
            }
        }
        return map;
    }
}
