/*
 * Serializable money entry that holds its amounts as strings (bsv, cny and usd, each "0.0" by
 * default), plus a name, a star count, a balance and a script public key. Through BsbMoney,
 * setMoneyName sets the name with a localized fallback, and getPubKey fills the key from a JSON
 * string.
 */
package app.raldelin.io.entity;

import android.text.TextUtils;

import app.raldelin.io.R;
import app.raldelin.io.entity.bsv.BsbMoney;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BsvEntity implements Serializable, BsbMoney {

    private String bsv = "0.0";

    public String getBsv() {
        return bsv;
    }

    public void setBsv(String bsv) {
        this.bsv = bsv;
    }

    public String getCny() {
        return cny;
    }

    public void setCny(String cny) {
        this.cny = cny;
    }

    public String getUsd() {
        return usd;
    }

    public void setUsd(String usd) {
        this.usd = usd;
    }

    private String cny = "0.0";
    private String usd = "0.0";

    /**
     * Parses trim as a JSON object and stores its scriptPubKey when the key is present and
     * non-null. On null input, bad JSON or a missing key, it returns the value already stored,
     * which starts as null.
     */
    public String getPubKey(String trim) {
        if (trim != null) {
            try {
                JSONObject jsb = new JSONObject(trim);
                if (!jsb.isNull("scriptPubKey")) {
                    scriptPubKey = jsb.getString("scriptPubKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scriptPubKey;
    }


    @Override
    public void setMoneyName(String name) {
        // A null or empty name falls back to the user_rate_1 string resource, loaded through the
        // application instance.
        if (!TextUtils.isEmpty(name)) {
            setName(name);
        } else {
            setName(BMapApiApp.getInstance().getString(R.string.user_rate_1));
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gson maps the JSON key "name" onto this field.
     */
    @SerializedName("name")
    private String name;
    private int starnum;
    private String balance;
    private String scriptPubKey;

    public int getStarnum() {
        return starnum;
    }

    public void setStarnum(int starnum) {
        this.starnum = starnum;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        // Prints only the name, starnum and balance; the amounts and the key are left out.
        return "BsvEntity{" +
                "name='" + name + '\'' +
                ", starnum=" + starnum +
                ", balance='" + balance + '\'' +
                '}';
    }
}
