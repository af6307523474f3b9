package app.raldelin.io.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

/**
 * Wraps the "DeviceSpInfo" preferences file. Most keys are shared by every account on the device;
 * only the theme key and the caller-supplied uid keys are per user.
 */
public class DeviceSpInfo {
    public static DeviceSpInfo deviceSpInfo;

    public static DeviceSpInfo getInstance(){
        if(deviceSpInfo==null){
            deviceSpInfo=new DeviceSpInfo();
        }
        return deviceSpInfo;
    }
    public DeviceSpInfo(){
    }
    SharedPreferences deviceSp;
    private SharedPreferences getSp(){
        if (deviceSp==null){
            // The file is opened once and cached in this instance, using the application instance
            // as the context.
            deviceSp= BMapApiApp.getInstance().getSharedPreferences("DeviceSpInfo",Context.MODE_PRIVATE);
        }
        return deviceSp;
    }
    private final String ImgMode="imgMode";
    public boolean getImgMode(){
       return getSp().getBoolean(ImgMode,false);
    }
    public void setImgMode(boolean isTrue){
        getSp().edit().putBoolean(ImgMode,isTrue).apply();
    }
    private final String FONTSIZE="fontSize";
    public int getFontSize(){
        // Returns 1 when no size has been stored yet.
        return getSp().getInt(FONTSIZE,1);
    }
    public void setFontSize(int value){
        getSp().edit().putInt(FONTSIZE,value).apply();
    }
    private final String THEME="theme_";
    public String getCurrentTheme(){
        // The key is "theme_" plus the current user id, so each account keeps its own theme and
        // falls back to "MyTheme_Default".
        return getSp().getString(THEME+ResearchCommon.getUserId(BMapApiApp.getContext()),"MyTheme_Default");
    }
    public void setCurrentTheme(String value){
        getSp().edit().putString(THEME+ResearchCommon.getUserId(BMapApiApp.getContext()),value).apply();
    }
    private final String ISLOCK="isLock";
    public Boolean getLock() {
        return getSp().getBoolean(this.ISLOCK,false);
    }


    public void setIsLock(Boolean isLock) {
        // commit() writes synchronously, unlike the apply() setters above, so the lock flag is on
        // disk when this returns.
        getSp().edit().putBoolean(this.ISLOCK, isLock).commit();
    }
    private final String GESTURE="gesture";
    private final String OLDPASSWORD="oldpassword";
    private final String RESPASSWORD="respassword";
    public String getOldPassword() {
        return getSp().getString(this.OLDPASSWORD, "");
    }

    public void setOldPassword(String password) {
        getSp().edit().putString(this.OLDPASSWORD, password).commit();
    }
    public String getGesture() {
        return getSp().getString(this.GESTURE,"");
    }


    public void setGesture(String gesture) {

            getSp().edit().putString(this.GESTURE, gesture).commit();
    }

    public String getSetResPaww() {
        return getSp().getString(this.RESPASSWORD, "");
    }

    public void setSetResPaww(String resPaww) {
        getSp().edit().putString(this.RESPASSWORD, resPaww).commit();
    }

    private final String ISBACK="isback";//判读程序是否在后台运行
     public Boolean getIsBack(){
         return  getSp().getBoolean(this.ISBACK,false);
     }
    public void setIsBack(boolean isBack){
        getSp().edit().putBoolean(this.ISBACK, isBack).commit();;
    }

    public void putNewFreind(String uId, String uidString) {
        // There is no separator between "new_friend" and the uid, so uid "12" gives the key
        // "new_friend12".
        getSp().edit().putString("new_friend" + uId, uidString).commit();
    }
    public String getNewFriend(String uId) {
        return getSp().getString("new_friend" + uId,"");
    }
    public void clearNewFriend(String uid){
        getSp().edit().remove("new_friend"+uid).apply();
    }
    public void clearGesture() {
        // Each setter commits on its own, so this is four separate synchronous writes, with the
        // lock flag cleared first.
        setIsLock(false);
        setGesture("");
        setOldPassword("");
        setSetResPaww("");
    }

    private final String ISBIGMSG="isBigMsg";//消息界面中放大消息的检阅
    public  void setBigMsg(String uid,boolean isBig){
        SharedPreferences sp=getSp();
        // Here the uid comes before the suffix, for example "42isBigMsg", unlike the prefix-first
        // keys elsewhere.
        sp.edit().putBoolean(uid+ISBIGMSG,isBig).commit();
    }
    public Boolean getBigMsg(String uid){
        return getSp().getBoolean(uid+ISBIGMSG,false);
    }

    public void setLanguage(int lan){
        getSp().edit().putInt("language",lan).commit();

    }
    public int getLanguage(){
        // Returns 1 when no language has been stored yet.
        return getSp().getInt("language",1);
    }
}
