/*
 * Names the two stored record kinds: contacts and recent calls.
 */
package app.raldelin.io.ui.ipphone.enumtype;

/**
 * 数据库类型
 */
public enum DBtype {
    CONTACT,
    RECENT_CALL
}
