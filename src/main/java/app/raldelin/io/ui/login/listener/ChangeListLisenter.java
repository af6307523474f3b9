/*
 * Declares a callback that receives a changed list of City objects.
 */
package app.raldelin.io.ui.login.listener;

import app.raldelin.io.ui.login.beans.City;

import java.util.List;

public interface ChangeListLisenter {
    void getChangedeData(List<City> list);

}
