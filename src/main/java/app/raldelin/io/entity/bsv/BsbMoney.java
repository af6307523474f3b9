/*
 * Contract for objects that accept a display name for a money unit.
 */
package app.raldelin.io.entity.bsv;

public interface BsbMoney {
    void setMoneyName(String moneyName);
}
