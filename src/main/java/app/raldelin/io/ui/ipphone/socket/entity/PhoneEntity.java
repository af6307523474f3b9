/*
 * Serializable holder of two strings, totel and type, with plain getters and setters; the fixed
 * serialVersionUID keeps serialized instances readable after compatible class changes.
 */
package app.raldelin.io.ui.ipphone.socket.entity;

import java.io.Serializable;

public class PhoneEntity implements Serializable {
    private static final long serialVersionUID = 4838043577349058283L;
    private String totel;
    private String type;


    public String getTotel() {
        return totel;
    }

    public void setTotel(String totel) {
        this.totel = totel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
