/*
 * Serializable person record for the nearby list that also acts as a BsbMoney, so BsvMoneyUtil can
 * write a rate name back into it. All raw fields stay strings. getInterestInt and getStarnum2
 * derive numbers from them on demand instead of storing them.
 */
package app.raldelin.io.nearperson.entity;

import android.text.TextUtils;

import app.raldelin.io.entity.bsv.BsbMoney;
import app.raldelin.io.utils.BsvMoneyUtil;

import java.io.Serializable;

/**
 * 附近的人; balance 为余额 (satoshi), 由它得出星级和等级名称; status 为 "1" 时已是好友
 */
public class NearPerson implements BsbMoney, Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nickname;
    private String headsmall;
    private String gender;
    private String sign;
    private String interest;
    private String distance;
    private String status;
    private String balance;
    private String rmbCost;
    private String usdCost;
    private String rateName;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadsmall() {
        return headsmall;
    }

    public String getGender() {
        return gender;
    }

    public String getSign() {
        return sign;
    }

    public String getDistance() {
        return distance;
    }

    public String getStatus() {
        return status;
    }

    public String getRmbCost() {
        return rmbCost;
    }

    public String getUsdCost() {
        return usdCost;
    }

    /**
     * @return 兴趣的编号, 没有或不是数字时为 -1
     */
    public int getInterestInt() {
        // Any failure ends in -1, including a null or empty interest: "3" gives 3, while "3a" or
        // null gives -1.
        try {
            return Integer.parseInt(interest);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return 按余额折合人民币得出的星级, 同时设置等级名称
     */
    public int getStarnum2() {
        // A null or empty balance counts as 0. Otherwise the text is parsed as a double and
        // converted from satoshi to RMB, and that RMB value is what getRate maps to a star count.
        double rmb = TextUtils.isEmpty(balance) ? 0 : BsvMoneyUtil.satoshi2Rmb(Double.parseDouble(balance));
        // getRate receives this object as its BsbMoney. rateName is only ever assigned in
        // setMoneyName, and this class never calls that itself, so getRateName stays null until a
        // call like this one has supplied it.
        return BsvMoneyUtil.getRate(rmb, this);
    }

    public String getRateName() {
        return rateName;
    }

    @Override
    public void setMoneyName(String moneyName) {
        rateName = moneyName;
    }
}
