/*
 * Holds one unsaved chat message draft, tied to a logged-in user id and a chat id, as a plain bean
 * with a no-arg constructor, an all-fields constructor and getters and setters. It has no logic of
 * its own, so any rule about uniqueness or cleanup lives in whatever code stores it.
 */
package app.raldelin.io.greendao.bean;

public class ChatDraft {
    /**
     * The id starts as null rather than 0, so a newly built draft has no key until setId or the
     * full constructor assigns one.
     */
    private Long id = null;
    private String loginUid;//用户id
    private String chatId;     //chart id
    private String draft;     //草稿内容
    private String extras;     // 预留字段


    public ChatDraft() {
    }

    public ChatDraft(Long id, String loginUid, String chatId, String draft, String extras) {
        this.id = id;
        this.loginUid = loginUid;
        this.chatId = chatId;
        this.draft = draft;
        this.extras = extras;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
