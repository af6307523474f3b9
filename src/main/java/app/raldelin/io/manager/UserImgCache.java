/*
 * Keeps user avatar addresses in memory, filled by callers, by group member lists and lazily from
 * the friend table, plus the set of user ids already refreshed in this run. imgs is a
 * ConcurrentHashMap and is used without locking; loaded is a plain HashSet, so its two methods are
 * synchronized.
 */
package app.raldelin.io.manager;

import android.text.TextUtils;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.User;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户头像地址的缓存, 以及本次运行中已请求过最新资料的用户
 */
public class UserImgCache {
    private static final UserImgCache cache = new UserImgCache();
    private final Map<String, String> imgs = new ConcurrentHashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static UserImgCache getCache() {
        return cache;
    }

    public void putImg(String uid, String url) {
        // Nulls are skipped, since ConcurrentHashMap rejects null keys and values.
        if (uid != null && url != null) {
            imgs.put(uid, url);
        }
    }

    /**
     * 头像地址: 先取缓存, 没有时取好友表中的
     */
    public String getImg(String uid) {
        if (uid == null) {
            return null;
        }
        String url = imgs.get(uid);
        // On a miss the friend table is queried; an empty address is not cached, so a later call
        // queries again.
        if (url == null) {
            Login login = new UserTable(AbsTable.DBType.Readable).query(uid);
            if (login != null && !TextUtils.isEmpty(login.headsmall)) {
                url = login.headsmall;
                imgs.put(uid, url);
            }
        }
        return url;
    }

    /**
     * 群成员ID, 逗号分隔; 顺带缓存成员头像. 没有成员记录时为 ""
     */
    public String getRoomUserIds(String roomId) {
        List<User> users = new RoomUserTable(AbsTable.DBType.Readable).query(roomId);
        StringBuilder ids = new StringBuilder();
        if (users != null) {
            for (User user : users) {
                // A comma goes before every id but the first, e.g. users A and B give "A,B".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(user.getUserId());
                // Existing entries are not overwritten, so an address cached earlier wins over the
                // member table.
                if (!imgs.containsKey(user.getUserId()) && user.getHeadSmall() != null) {
                    imgs.put(user.getUserId(), user.getHeadSmall());
                }
            }
        }
        return ids.toString();
    }

    /**
     * 本次运行中是否已请求过该用户的最新资料
     */
    public synchronized boolean isRequstNew(String uid) {
        return loaded.contains(uid);
    }

    public synchronized void setIsLoad(String uid) {
        loaded.add(uid);
    }
}
