/*
 * Holds an account balance as a string, with a single getter and no way to set it in the shown
 * code.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 余额: {"balance":"..."}
 */
public class BalanceData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String balance;

    public String getBalance() {
        return balance;
    }
}
