/*
 * Callback with one method for a string response, one for an exception.
 */
package app.raldelin.io.googlemap;

public interface OkhttpInterface {

    public void onSuccess(String response);

    public void onError(Exception e);

}
