/*
 * Holds one member row of a nearby group and derives the member's star level from the balance.
 * getStarnum2 converts the balance into two amounts using rates read from UserCountMsg. It passes
 * one to BsvMoneyUtil.getRate, caches the level and writes it into starnum. usdBlance is only
 * filled in as a side effect of that call.
 */
package app.raldelin.io.adapter.near.bean;

import android.text.TextUtils;

import app.raldelin.io.entity.bsv.BsbMoney;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.utils.BsvMoneyUtil;

import com.app.base.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class NearGroupBean implements BsbMoney {
    // 用户ID
    private String uid;
    //会话id
    private String sessionid;
    //用户昵称
    private String nickname;
    //纬度
    private String latitude;
    //经度
    private String longitude;
    //头像
    private String headsmall;
    //距离
    private String distance;
    //星级
    private String starnum;
    //人数
    private String countnum;
    //成员余额
    private String balance;
    /**
     * -1 means the level has not been worked out yet; any value of zero or more is returned as
     * cached.
     */
    private int startNum2 = -1;
    //成员余额美元
    private String usdBlance;
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getHeadsmall() {
        return headsmall;
    }

    public void setHeadsmall(String headsmall) {
        this.headsmall = headsmall;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStarnum() {
        return starnum;
    }

    public void setStarnum(String starnum) {
        this.starnum = starnum;
    }

    public String getCountnum() {
        return countnum;
    }

    public void setCountnum(String countnum) {
        this.countnum = countnum;
    }

    /**
     * 获取成员星级
     */
    public int getStarnum2() {
        // The conversion runs only while nothing is cached, so later changes to balance or the
        // rates have no effect once a level is stored.
        if (startNum2 < 0){   // 星级格式化USD
            // Reset before converting, so a failed or skipped conversion leaves "0" rather than an
            // older value.
            usdBlance = "0";
            if (!TextUtils.isEmpty(balance)){
                Double dubalnce = 0.0;
                try {
                    // The balance is scaled by 1e-8. For example, "150000000" becomes a coin
                    // amount of 1.5, and a non-numeric balance throws and lands in the catch.
                    Double coin = new BigDecimal(balance).multiply(new BigDecimal(0.00000001)).doubleValue();
                    // The coin amount times the HUCny rate, rounded up to eight places, is the
                    // figure the level is rated on. For example, 1.5 at a rate of 2 gives 3.0.
                    dubalnce = BigDecimalUtils.formatRoundUp(new BigDecimal(coin).multiply(new BigDecimal(UserCountMsg.getIns().getHUCny())).doubleValue() , 8).doubleValue();
                    // The same coin amount times the HUilv rate, formatted to eight places,
                    // becomes usdBlance.
                    usdBlance = BigDecimalUtils.moneyFormat(new BigDecimal(coin).multiply(new BigDecimal(UserCountMsg.getIns().getHUilv())).doubleValue() , 8);
                }catch (Exception e){
                    // Any failure rates the member on zero; usdBlance keeps "0" unless the failure
                    // came after it was set.
                    dubalnce = 0.0;
                }

                // The level is cached and mirrored into starnum as text, so getStarnum returns it
                // after this call.
                startNum2 = BsvMoneyUtil.getRate(dubalnce,this);
                this.setStarnum(startNum2 + "");
            }else{
                // An empty balance returns 0 without caching, so the conversion is tried again on
                // the next call.
                return 0;
            }
        }
        return startNum2;
    }

    /**
     * Returns null until getStarnum2 or setUsdBlance has run.
     */
    public String getUsdBlance() {
        return usdBlance;
    }

    public void setUsdBlance(String usdBlance) {
        this.usdBlance = usdBlance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public void setMoneyName(String name) {

    }
}
