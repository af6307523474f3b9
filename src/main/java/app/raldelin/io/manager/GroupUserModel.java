/*
 * Lazily loads all members of one group on the first lookup and copies each member's remark from
 * the friend table when that user is also a friend. Later lookups by user id are answered from
 * memory.
 */
package app.raldelin.io.manager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个群的成员, 按用户ID查询; 好友备注取自好友表
 */
public class GroupUserModel {
    private final String groupId;
    private Map<String, User> users;

    public GroupUserModel(String groupId) {
        this.groupId = groupId;
    }

    public synchronized User getGroupUser(String uid) {
        // The map is built once: if the member query returns null it stays empty, and later calls
        // return null without querying again. Members sharing an id keep the last one read.
        if (users == null) {
            users = new HashMap<>();
            List<User> list = new RoomUserTable(AbsTable.DBType.Readable).query(groupId);
            if (list != null) {
                UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                for (User user : list) {
                    Login friend = userTable.query(user.getUserId());
                    if (friend != null) {
                        user.setRemark(friend.remark);
                    }
                    users.put(user.getUserId(), user);
                }
            }
        }
        return users.get(uid);
    }
}
