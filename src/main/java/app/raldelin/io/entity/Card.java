/*
 * Serializable card of a user id, a small avatar, a nickname and content, converted to and from
 * JSON with Gson.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class Card implements Serializable{
	private static final long serialVersionUID = 1L;
	public String uid;
    public String headsmall;
    public String nickname;
    public String content;
    
    public Card(String uid, String headsmall, String nickname, String content) {
        super();
        this.uid = uid;
        this.headsmall = headsmall;
        this.nickname = nickname;
        this.content = content;
    }
    
    public Card() {
        super();
    }
    
    /**
     * Returns null when Gson throws, for example on malformed JSON.
     */
    public static Card getInfo(String rul){
        try {
            Gson gson=new Gson();
            return gson.fromJson(rul, Card.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Uses a fresh Gson, so the public fields become JSON keys with the same names.
     */
    public static String getInfo(Card card){
        Gson gson=new Gson();
        return gson.toJson(card);
    }
    
}
