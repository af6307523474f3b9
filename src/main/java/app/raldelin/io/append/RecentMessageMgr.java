/*
 * Keeps an in-memory map from a sender key to its RecentSession; addSession keeps the first entry
 * for a key and ignores later ones, and delSession returns the removed entry or null.
 */
package app.raldelin.io.append;

import java.util.HashMap;
import java.util.Map;

/***
 *   保存最近的会话
 */
public class RecentMessageMgr {
    public Map<String, RecentSession> mapSessions;

    public RecentMessageMgr() {
        mapSessions = new HashMap<>();
    }

    public RecentSession getSession(String strFrom) {
        return mapSessions.get(strFrom);
    }

    public RecentSession delSession(String strFrom) {
        return mapSessions.remove(strFrom);
    }

    public void addSession(String strFrom, RecentSession session) {
        if (null == getSession(strFrom)) {
            mapSessions.put(strFrom, session);
        }
    }
}
