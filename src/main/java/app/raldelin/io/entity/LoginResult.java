/*
 * Builds a login result from a JSON response string. The "state" object is parsed first. Only when
 * its code is 0 is "data" turned into a Login and its optional "appkey" copied. A JSONException is
 * caught and printed, so fields set before the failure keep their values and the rest stay null or
 * empty.
 */
package app.raldelin.io.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult implements Serializable {

    private static final long serialVersionUID = 113454353454L;

    public Login mLogin;
    public ResearchJiaState mState;
    /**
     * Stays "" when the data object has no appkey or the state code is not 0.
     */
    public String strTempAppKey = "";

    public LoginResult() {

    }

    public LoginResult(String jsonData) {
        try {
            JSONObject result = new JSONObject(jsonData);
            if (!result.isNull("state")) {
                mState = new ResearchJiaState(result.getJSONObject("state"));
            }
            // For example, a state code of 1 or a missing "state" leaves mLogin null.
            if (mState != null && mState.code == 0) {
                if (!result.isNull("data")) {
                    mLogin = new Login(result.getJSONObject("data"));
                    Log.d("nvfffffffffdvfvdvfdv", "mlogin: " + mLogin.toString());

                    if (mLogin != null) {
                        // The same "data" object is fetched again to look up the appkey.
                        JSONObject data = result.getJSONObject(
                                "data");
                        if (data.has("appkey")) {
                            strTempAppKey = data.getString("appkey");
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public String toString() {
        return "LoginResult{" +
                "mLogin=" + mLogin +
                ", mState=" + mState +
                ", strTempAppKey='" + strTempAppKey + '\'' +
                '}';
    }
}
