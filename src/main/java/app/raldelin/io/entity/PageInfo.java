/*
 * Reads the current and total page numbers from a pageInfo object; a missing key reads as 0.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分页信息 "pageInfo"
 */
public class PageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int currentPage;
    public int totalPage;

    public PageInfo(JSONObject json) {
        currentPage = json.optInt("currentPage");
        totalPage = json.optInt("totalPage");
    }
}
