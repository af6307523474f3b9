/*
 * Serializable pair of a BalanceData payload and a StateEntity status, exposed through plain
 * getters and setters.
 */
package app.raldelin.io.entity;

import app.raldelin.io.entity.mine.StateEntity;

import java.io.Serializable;

public class BalanceEntity implements Serializable {

    /**
     * The fixed serial version keeps serialized instances compatible when fields change.
     */
    private static final long serialVersionUID = 7243509070646009156L;

    private BalanceData data;
    private StateEntity state;

    public BalanceData getData() {
        return data;
    }

    public void setData(BalanceData data) {
        this.data = data;
    }

    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

}
