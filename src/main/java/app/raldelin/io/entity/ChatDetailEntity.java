/*
 * Serializable pair of a Login and an int type code that defaults to 0.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

public class ChatDetailEntity implements Serializable {

    private static final long serialVersionUID = -148538571545L;
    public Login mLogin;
    public int mType = 0;

    public ChatDetailEntity() {
        super();
    }

    public ChatDetailEntity(Login login, int type) {
        mLogin = login;
        mType = type;
    }

    @Override
	public String toString() {
		// The user part of the output comes from Login's own toString.
		return "ChatDetailEntity{mLogin=" + mLogin + ", mType=" + mType + "}";
	}

}
