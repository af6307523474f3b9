/*
 * Joins a list of friends into comma-separated uid and display-name strings for a post's
 * visibility setting, keeping the list order.
 */
package app.raldelin.io.business.find;

import app.raldelin.io.entity.Login;

import java.util.List;

/**
 * 朋友圈可见范围: 选中的好友拼成 "," 分隔的 uid 和名字
 */
public class LoopDataUtils {

    public String initVisibleIds(List<Login> users) {
        StringBuilder ids = new StringBuilder();
        for (Login user : users) {
            // A comma goes before every item but the first, so uids 1, 2, 3 give "1,2,3" and an
            // empty list gives an empty string.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(user.uid);
        }
        return ids.toString();
    }

    /**
     * 有备注时用备注, 否则用昵称 (Login.getTarget)
     */
    public String initVisibleNames(List<Login> users) {
        StringBuilder names = new StringBuilder();
        for (Login user : users) {
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(user.getTarget());
        }
        return names.toString();
    }
}
