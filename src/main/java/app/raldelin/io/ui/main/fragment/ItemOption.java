/*
 * Model for one item in a multi-type list adapter: a name, an icon resource id and a command code,
 * plus, from the longer constructor, a rate, a balance and an address. Balance text fields start
 * as "0" for the USD and CNY values, while the other one is built on demand from the numeric
 * balance in getSbvB. getItemType always returns 0, so every item uses a single view type.
 */
package app.raldelin.io.ui.main.fragment;

import android.text.TextUtils;

import com.app.base.utils.BigDecimalUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ItemOption implements MultiItemEntity {
    private String name;
    private String adress;
    private int image_path;
    private Double rate;
    /**
     * Preset to "0" so callers get a displayable value before any setter runs; sbvB starts null
     * and is filled lazily.
     */
    private String usdB = "0";
    private String sbvB;
    private String cnyB  = "0";
    private Double bsv_balance;
    private int cmd;

    /**
     * The short constructor leaves rate, bsv_balance and adress null.
     */
    public ItemOption(String name, int image_path, int cmd){
        this.name = name;
        this.image_path = image_path;
        this.cmd = cmd;
    }
    public ItemOption(String name, int image_path, int cmd,Double rate,Double bsv_balance,String adress){
        this.name = name;
        this.image_path = image_path;
        this.cmd = cmd;
        this.rate = rate;
        this.bsv_balance = bsv_balance;
        this.adress = adress;
    }



    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage_path() {
        return image_path;
    }

    public void setImage_path(int image_path) {
        this.image_path = image_path;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getBsv_balance() {
        return bsv_balance;
    }

    public void setBsv_balance(Double bsv_balance) {
        this.bsv_balance = bsv_balance;
    }


    public String getUsdB() {
        return usdB;
    }

    public void setUsdB(String usdB) {
        this.usdB = usdB;
    }

    public String getCnyB() {
        return cnyB;
    }

    public void setCnyB(String cnyB) {
        this.cnyB = cnyB;
    }

    public String getSbvB() {
        if(TextUtils.isEmpty(sbvB)){
            // Formats the balance to 8 decimal places once and caches it, so later calls return
            // the stored text until setSbvB replaces it.
            sbvB = BigDecimalUtils.moneyFormat(getBsv_balance(), 8);
        }
        if (TextUtils.isEmpty(sbvB)){
            // When formatting gives an empty result, the plain double text is returned without
            // caching; for example, a balance of 1.5 gives "1.5".
            return ""+getBsv_balance().doubleValue();
        }
        return sbvB;
    }

    public void setSbvB(String sbvB) {
        this.sbvB = sbvB;
    }

    @Override
    public int getItemType() {
        // A constant type, so an adapter using this model sees one kind of item.
        return 0;
    }
}
