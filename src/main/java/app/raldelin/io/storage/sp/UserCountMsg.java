package app.raldelin.io.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.entity.RateBaan;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Per-user notification counters kept in the "count_user" file, keyed as prefix plus user id,
 * along with a few wallet and rate values.
 */
public class UserCountMsg {

    private UserCountMsg(){
    }
    public static UserCountMsg getIns() {
        if(ins==null){
            synchronized (UserCountMsg.class){
                ins=new UserCountMsg();
            }
        }
        return ins;
    }

    private static  UserCountMsg ins;

    SharedPreferences userCountSp;

    public void putReplyCount(NotifiyVo notifiyVo, String uid) {//回复消息的人
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        // Adds one to the stored count, starting from 0 when the key is absent. For example, a
        // stored 2 becomes 3.
        edit.putInt("reply_count_" + uid, sp.getInt("reply_count_" + uid, 0) + 1);
        if (notifiyVo != null) {
            // Passing the new value only as the default keeps the first sender's image and id
            // until clearReply. notifiyVo.getUser() must not be null.
            edit.putString("reply_userimg_" + uid, sp.getString("reply_userimg_" + uid, notifiyVo.getUser().headsmall));
            edit.putString("reply_userId_" + uid, sp.getString("reply_userId_" + uid, notifiyVo.getUser().uid));
        }
        edit.apply();
    }

    public void putReplyCount(int replyCount, String uid) {//回复消息的人
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        // Overwrites the count instead of incrementing it.
        edit.putInt("reply_count_" + uid, replyCount);
        edit.apply();
    }

    public void putLoopCount(NotifiyVo notice, String uid) {//评论的人
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("loop_count_" + uid, sp.getInt("loop_count_" + uid, 0) + 1);
        // The image is always replaced by the latest commenter's, while the user id below keeps
        // the first one. notice must not be null.
        edit.putString("loop_userimg_"+uid,notice.getUser().getHeadsmall());
        edit.putString("loop_userId_" + uid, sp.getString("loop_userId_" + uid, notice.getUser().uid));
        edit.apply();

    }

    public int getFountLoopTipCount(String userId) {//返回消息或者评论的总数量
        // The sum of both counters, for example 3 comments plus 2 replies gives 5.
        return getFountLoopCount(userId)+getFountReplayCount(userId);
    }
    public int getFountReplayCount(String userId){
        Log.e("消息条数", userId+"getFountReplayCount: ="+ getSp().getInt("reply_count_" + userId, 0));
        return getSp().getInt("reply_count_" + userId, 0);
    }
    public String getFountReplyUserHead(String userId) {
        return getSp().getString("reply_userimg_" + userId, "");
    }
    public int getFountLoopCount(String userId) {
        return getSp().getInt("loop_count_" + userId, 0);
    }
    public String getFountLoopUserHead(String userId) {
        return getSp().getString("loop_userimg_" + userId, "");
    }
    public String getFountLoopUserId(String userId) {
        return getSp().getString("loop_userId_" + userId, "");
    }

    public void clearLoop(String userId) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        // All three loop keys for the user are removed in a single apply().
        edit.remove("loop_userimg_" + userId)
                .remove("loop_count_" + userId)
                .remove("loop_userId_" + userId)
                .apply();
    }
    public void clearReply(String userId) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("reply_count_" + userId)
                .remove("reply_userimg_" + userId)
                .remove("reply_userId_" + userId)
                .apply();
    }


    public int getNearCount(String id) {
        return 0;
    }

    public String getNearUserImg(String id) {
        SharedPreferences sp = getSp();
        return sp.getString("near_headUrl_" + id, "");
    }

    public void putNearCount(String id, int count) {//附近的人
    }

    public void putNearCount(String id, int count, String headUrl) {//附近的人
    }

    //新朋友
    public void putNewFriendCount(String id, int count) {
        Log.d("bduvybfduvfdvdfv","uid: "+id+",  count: "+count);
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        // The key has no underscore: "new_friend_count" plus the id.
        edit.putInt("new_friend_count" + id, count).apply();
    }

    public int getNewFriendCount(String id) {
        SharedPreferences sp = getSp();
        return sp.getInt("new_friend_count" + id, 0);
    }

    public void clearNewFriendCount(String id) {
        SharedPreferences sp = getSp();
        Log.d("dbcyudsgcydcdscds","1");
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("new_friend_count" + id).apply();
    }
    public void clearNearCount(String id) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.remove("near_count_" + id).remove("near_headUrl_" + id).apply();
    }
    private SharedPreferences getSp() {
        if (userCountSp == null) {
            userCountSp = BMapApiApp.getContext().getSharedPreferences("count_user", Context.MODE_PRIVATE);
        }
        return userCountSp;
    }
    public void compatibility(Context ctx){
        // Reads the per-user file "nearCount" plus the user id. That file is cleared at the end
        // whether or not its count was above zero.
        SharedPreferences nearCount = BMapApiApp.getContext().getSharedPreferences("nearCount"+ResearchCommon.getUserId(ctx), Context.MODE_PRIVATE);
        int count = nearCount.getInt("nearcount", 0);
        String userHead = nearCount.getString("nearHeadUrl", "");
        if(count>0){
            UserCountMsg.getIns().putNearCount(ResearchCommon.getUserId(ctx),0,userHead);
        }
        nearCount.edit().clear().apply();
    }


    public void putHUilv(String usd) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("usd_sbv",usd).apply();
    }
    public String getHUilv() {
        SharedPreferences sp = getSp();
      // Stored as a string with "0" when absent. getAllBsv instead defaults to "0.0".
      return  sp.getString("usd_sbv","0");

    }

    public void putBSV(String balance) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("bsv_bance",balance).apply();
    }
    public String getBSV() {
        SharedPreferences sp = getSp();
        return  sp.getString("bsv_bance","0");

    }
    public void putAllBsv(String cny){
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        // commit() writes synchronously, unlike the neighbouring apply() calls.
        edit.putString("bsv_all",cny).commit();
    }
    public String getAllBsv(){
        SharedPreferences sp = getSp();
        return  sp.getString("bsv_all","0.0");
    }
    public void putHUCny(String cny) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("cny_sbv",cny).apply();
    }
    public String getHUCny() {
        SharedPreferences sp = getSp();
        return  sp.getString("cny_sbv","0");

    }
    public void putIsHindBsv(Boolean isHind) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isHindBsv",isHind).apply();
    }
    public Boolean getIsHindBsv() {
        SharedPreferences sp = getSp();
        return  sp.getBoolean("isHindBsv",false);

    }
    public void putRate(String rateList) {
        SharedPreferences sp = getSp();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("rateList",rateList).apply();
    }
    public List<RateBaan> getRate() {
        // The list is stored as JSON. Returns null when nothing is stored, so callers must handle
        // null. Malformed JSON makes Gson throw.
        String string = getSp().getString("rateList", "");
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Type type = new TypeToken<List<RateBaan>>() {
        }.getType();
        List<RateBaan> r = new Gson().fromJson(string, type);
      return  r;

    }
    public void putRMBMoney(String rateList) {
        // The key includes the current user id, so each account has its own value.
        String key="rmb_moeny_"+ResearchCommon.getUserId(BMapApiApp.getInstance());
        getSp().edit().putString(key,rateList).apply();
    }
    public String getRMBMoney() {
        String string = getSp().getString("rmb_moeny_"+ResearchCommon.getUserId(BMapApiApp.getInstance()), "");

      return  string;

    }

}
