/*
 * Factory contract: create() takes no input and returns a value of type T.
 */
package app.raldelin.io.entrycreater;

public interface EntryCreater<T>{

    T create();

}
