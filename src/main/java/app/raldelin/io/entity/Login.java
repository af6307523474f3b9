/*
 * User record that also serves as a contacts index entry and as a JsonT list item. parseJs merges
 * JSON into the existing fields: any key missing from the JSON keeps the current value, so one
 * object can be refreshed by partial responses. getTarget and isNeedToPinyin feed the
 * BaseIndexPinyinBean index, choosing remark over nickname and skipping pinyin for items marked
 * top.
 */
package app.raldelin.io.entity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.raldelin.io.entrycreater.JsonT;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息 (登录返回、好友、用户详情); JSON 的键与字段名相同
 */
public class Login extends BaseIndexPinyinBean implements Serializable, Cloneable, JsonT {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String appkey;
    public String nickname;
    public String name;
    public String remark;
    public String headsmall;
    public String headlarge;
    public String phone;
    public String email;
    /**
     * parseJs never writes password or the local fields below; they change only through direct
     * assignment or the setters.
     */
    public String password;
    public String gender;
    public String sign;
    public String provinceid;
    public String cityid;
    public String interest;
    public String adress;
    public String sort;
    public String pushsvr;
    public String sourcesvr;
    public String openfirePwd;
    public int verify;
    public int userType;
    public int isfriend;
    public int isGetMsg;
    public boolean isAcceptNew;
    public boolean isOpenVoice;
    public boolean isOpenShake;
    public boolean isTuiJianContact;
    public boolean notifyCall;
    /**
     * Replaced with a new list whenever "picList" is present; otherwise the previous list is kept.
     */
    public List<Picture> picList;

    /** 本地使用的字段 */
    public int groupId;
    public String roomId;
    public int mIsRoom;
    public int newFriends;
    public boolean isSelected;
    /**
     * Set through setTop and read only by isNeedToPinyin.
     */
    private boolean isTop;
    /**
     * transient keeps the Drawable out of serialization, so it is null after an object is
     * deserialized.
     */
    private transient Drawable defDrawable;

    public Login() {
    }

    /**
     * Builds a partial user; everything not passed in stays null, 0 or false until parseJs fills
     * it.
     */
    public Login(String uid, String nickname, int isfriend, int verify, String headsmall) {
        this.uid = uid;
        this.nickname = nickname;
        this.isfriend = isfriend;
        this.verify = verify;
        this.headsmall = headsmall;
    }

    public Login(JSONObject json) {
        parseJs(json);
    }

    @Override
    public void parseJs(JSONObject json) {
        // A null JSON object leaves every field as it was.
        if (json == null) {
            return;
        }
        // The current value is the fallback, so a missing key never overwrites data from an
        // earlier parse.
        uid = json.optString("uid", uid);
        appkey = json.optString("appkey", appkey);
        nickname = json.optString("nickname", nickname);
        name = json.optString("name", name);
        remark = json.optString("remark", remark);
        headsmall = json.optString("headsmall", headsmall);
        headlarge = json.optString("headlarge", headlarge);
        phone = json.optString("phone", phone);
        email = json.optString("email", email);
        gender = json.optString("gender", gender);
        sign = json.optString("sign", sign);
        provinceid = json.optString("provinceid", provinceid);
        cityid = json.optString("cityid", cityid);
        interest = json.optString("interest", interest);
        adress = json.optString("adress", adress);
        sort = json.optString("sort", sort);
        pushsvr = json.optString("pushsvr", pushsvr);
        sourcesvr = json.optString("sourcesvr", sourcesvr);
        openfirePwd = json.optString("openfirePwd", openfirePwd);
        // optInt and optBoolean also accept numeric or boolean strings such as "1" or "true" and
        // fall back to the current value otherwise.
        verify = json.optInt("verify", verify);
        userType = json.optInt("userType", userType);
        isfriend = json.optInt("isfriend", isfriend);
        isGetMsg = json.optInt("isGetMsg", isGetMsg);
        isAcceptNew = json.optBoolean("isAcceptNew", isAcceptNew);
        isOpenVoice = json.optBoolean("isOpenVoice", isOpenVoice);
        isOpenShake = json.optBoolean("isOpenShake", isOpenShake);
        isTuiJianContact = json.optBoolean("isTuiJianContact", isTuiJianContact);
        notifyCall = json.optBoolean("notifyCall", notifyCall);
        JSONArray pics = json.optJSONArray("picList");
        if (pics != null) {
            // A new list is built each time, so an empty JSON array clears the pictures rather
            // than keeping the old ones.
            picList = new ArrayList<Picture>();
            for (int i = 0; i < pics.length(); i++) {
                // Each element is passed to Picture.getInfo as text; optString turns a nested
                // object into its JSON string.
                picList.add(Picture.getInfo(pics.optString(i)));
            }
        }
    }

    /**
     * 通讯录索引按备注名, 没有备注时按昵称
     */
    @Override
    public String getTarget() {
        // TextUtils.isEmpty treats null and "" alike. For example, remark "" with nickname "Ann"
        // indexes under "Ann".
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }

    /**
     * 置顶的项(星标好友)已自己设置了索引, 不再转拼音
     */
    @Override
    public boolean isNeedToPinyin() {
        // Items marked top keep whatever index tag was assigned to them instead of having their
        // pinyin computed.
        return !isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares picList and the Drawable with the
        // original.
        return super.clone();
    }

    public Drawable getDefDrawable() {
        return defDrawable;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadsmall() {
        return headsmall;
    }

    public void setHeadsmall(String headsmall) {
        this.headsmall = headsmall;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAdress() {
        return adress;
    }

    public List<Picture> getPicList() {
        return picList;
    }

    public boolean isNotifyCall() {
        return notifyCall;
    }

    public void setNotifyCall(boolean notifyCall) {
        this.notifyCall = notifyCall;
    }

    public void setmIsRoom(int mIsRoom) {
        this.mIsRoom = mIsRoom;
    }

    @Override
    public String toString() {
        // Leaves out password, email and the server fields.
        return "Login{uid='" + uid + "', nickname='" + nickname + "', remark='" + remark
                + "', headsmall='" + headsmall + "', phone='" + phone + "', isfriend=" + isfriend
                + ", userType=" + userType + ", isGetMsg=" + isGetMsg + "}";
    }
}
