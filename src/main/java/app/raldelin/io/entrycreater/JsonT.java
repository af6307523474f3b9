/*
 * Contract with one method, parseJs, that receives a JSONObject and returns nothing.
 */
package app.raldelin.io.entrycreater;

import org.json.JSONObject;

public interface JsonT {

    void parseJs(JSONObject jsonObject);
}
