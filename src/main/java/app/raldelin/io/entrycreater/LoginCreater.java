/*
 * EntryCreater for Login, where each create() call returns a new Login built with its no-argument
 * constructor.
 */
package app.raldelin.io.entrycreater;

import app.raldelin.io.entity.Login;

public class LoginCreater implements EntryCreater<Login>{
    @Override
    public Login create() {
        return new Login();
    }
}
