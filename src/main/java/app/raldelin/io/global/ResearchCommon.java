/*
 * Gathers the static helpers the app calls without an instance. They cover SharedPreferences
 * storage of login data, tokens, notification lists, camera paths and the chosen map, plus
 * in-memory caches of the user id, location and network state that fall back to those preferences
 * while empty. Objects such as the login result are serialized with Java object streams,
 * Base64-encoded and stored as one string, then read back by reversing those steps, yielding null
 * when nothing is stored or the stream cannot be read. The rest posts Handler messages, validates
 * input, formats sizes and dates, converts units and coordinates, and launches navigation apps
 * through deep-link Intents.
 */
package app.raldelin.io.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResearchCommon {
	/**
	 * SharedPreferences file names
	 */
	public static final String REMENBER_SHARED = "remenber_shared";
	public static final String MESSAGE_NOTIFY_SHARED = "message_notify_shared";
	public static final String LOGIN_SHARED = "login_shared";
	public static final String LOGIN_APPKEY = "login_appkey";
	public static final String SERVER_SHARED = "server_shared";
	public static final String SERVER_PREFIX = "server_prefix";
	public static final String NOTIFICATION_TIME_SHARED = "notification_time_shared";
	/*
	 * Key of the serialized login result in LOGIN_SHARED
	 */
	public static final String LOGIN_RESULT = "login";
	public static final String LOGIN_RESULT2 = "login2";
	/*
	 * Key of the serialized notification list in MOVING_SHARED
	 */
	public static final String MOVING_RESULT = "moving";

	/**
	 * saveMoving and getMovingResult append the current user id to this name, so each account gets
	 * its own preference file; with no user id the bare name is used.
	 */
	public static final String MOVING_SHARED = "moving_shared";

	public static final String ACCOUNT_ID = "edgelessId";
	public static final String NOTIFICATION_TIME = "notification_time";
	/**
	 * Keys in LOGIN_SHARED
	 */
	public static final String ISREMENBER = "isRemenber";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String NEW_TIP_SHARED = "new_tip_shared";
	public static final String CONTACT_TIP = "contact_tip";
	public static final String LOGIN_ID = "login_id";
	public static final String LOGINSTATE = "loginstate";
	public static final int isLoginState = 1578787;

	public static final String CAMER_URL = "camer_url";
	public static final String CAMER_ARRAY_URL = "camer_array_url";
	public static final String CAMER_URL_SHARED = "camer_url_shared";

	// Last known GPS location
	public static final String LOCATION_SHARED = "location_shared";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String ARAENUM = "araenum";

	public static final String FRIENDS_LOOP_TIP = "friends_loop_tip";

	public static final String SOUND = "sound";

	public static final int MESSAGE_CONTENT_LEN = 5000;
	public static final long NOTIFICATION_INTERVAL = 5000;
	/**
	 * Page size for list loading
	 */
	public static final int LOAD_SIZE = 20;

	public static int mScreenWidth;
	public static int mScreenHeight;
	public static final int PICTURE_MAX_WIDTH = 400;

	/** Password rule: 8 to 20 characters, not only digits, not only letters, no Chinese characters */
	public static String VerificationCode = "^(?![0-9]+$)(?![a-zA-Z]+$)^[^\u4e00-\u9fa5]{8,20}$";

	/**
	 * Zero means "not loaded yet": the getters below treat a zero cache as empty and read the
	 * location preferences instead.
	 */
	private static double mCurrentLat;
	private static double mCurrentLng;
	/**
	 * Empty means not loaded; getUserId fills it from the stored login result and setUid overrides
	 * it.
	 */
	private static String mUid = "";

	/**
	 * Holds only the last recorded state, written by verifyNetwork or setNetWorkState;
	 * getNetWorkState does not query the system.
	 */
	private static Boolean isNetWorkAvailable = false;

	public static void setNetWorkState(boolean isAvailable){
		isNetWorkAvailable = isAvailable;
	}

	public static boolean getNetWorkState(){
		return isNetWorkAvailable;
	}

	/**
	 * Sets the window brightness.
	 * 
	 * @param context
	 * @param lightVal
	 *            brightness in the range 0-255
	 */
	public static void setLight(Context context, int lightVal) {
		// The context must really be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;
		WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
		// Maps 0-255 onto the 0.0-1.0 fraction screenBrightness expects, e.g. 128 gives about
		// 0.502 and 255 gives 1.0; values outside the range are not clamped.
		Float f = Float.valueOf(lightVal) * (1 / 255F);
		localLayoutParams.screenBrightness = f;
		activity.getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * Sets the window alpha, 0.0 (transparent) to 1.0 (opaque).
	 * 
	 * @param context
	 * @param bgAlpha
	 */
	public static void backgroundAlpha(Context context, float bgAlpha) {
		Activity activity = (Activity) context;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Applies to the whole window, content included, not only its background.
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	public static boolean getOpenSound(Context mContext) {
		// API 11 and later use MODE_MULTI_PROCESS so a reader in another process reloads the file;
		// older versions use the world-writeable mode. Every preference helper below repeats this
		// choice except the map-type and fcm helpers, which use MODE_PRIVATE.
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(MESSAGE_NOTIFY_SHARED,mode);
		// Sound counts as enabled when the key has never been written.
		return preferences.getBoolean(SOUND, true);
	}

	public static void saveNotificationTime(Context mContext, long time) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(NOTIFICATION_TIME_SHARED,mode);
		Editor editor = preferences.edit();
		editor.putLong(NOTIFICATION_TIME, time);
		// commit writes synchronously, so a later read in another process sees the new time.
		editor.commit();
	}

	public static long getNotificationTime(Context mContext) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(NOTIFICATION_TIME_SHARED,mode);
		// Returns 0 when no time has been saved.
		return preferences.getLong(NOTIFICATION_TIME, 0L);
	}

	/**
	 * Stores the login key in SharedPreferences
	 */
	public static void saveLoginAppkey(Context mContext,String loginKey) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(LOGIN_APPKEY,mode);
		Editor editor = preferences.edit();
		editor.putString(LOGIN_KEY, loginKey);
		editor.commit();
	}

	public static String getLoginAppkey(Context mContext){
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(LOGIN_APPKEY,mode);
		// An empty string means no key has been saved.
		String loginKey = preferences.getString(LOGIN_KEY, "");
		return loginKey;
	}
	/**
	 * A compile-time constant, so the methods above can use it despite its later position.
	 */
	public static final String LOGIN_KEY = "login_key";

	/**
	 * Serializes the login result into SharedPreferences as Base64
	 */
	public static void saveLoginResult(Context mContext, Login mLogin) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(LOGIN_SHARED,mode);
		Editor editor = preferences.edit();
		// 3000 is only the starting capacity; the buffer grows as needed.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(mLogin);
			// Login must be Serializable, or writeObject throws NotSerializableException, an
			// IOException. On any failure the exception is only printed and whatever bytes were
			// buffered are still encoded and stored below.
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Base64 output is ASCII, so the platform charset of new String does not change it;
		// DEFAULT adds line breaks, which the DEFAULT decode below accepts.
		String loginInfoTable = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		editor.putString(LOGIN_RESULT, loginInfoTable);
		editor.commit();
	}
	/**
	 * Reads the stored login result, or null if there is none
	 */
	public static Login getLoginResult(Context mContext) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences settings = mContext.getSharedPreferences(LOGIN_SHARED,mode);
		String queryByteString = settings.getString(LOGIN_RESULT, "");
		// The empty default doubles as the "nothing stored" marker; a stored null Login
		// deserializes back to null as well.
		if (queryByteString.equals("")) {
			return null;
		}
		byte[] myes = Base64.decode(queryByteString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(myes);
		ObjectInputStream objectInputStream = null;
		Login mLogin = null;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// Any failure, including a ClassCastException from a different stored type, leaves
			// mLogin null, so callers cannot tell a corrupt entry from an absent one.
			mLogin = (Login) objectInputStream.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mLogin;
	}

	/**
	 * Returns the fcm token, falling back to the stored one
	 * @return
	 */
	public static String getFcmToken(Context context) {

		// The in-memory value wins; the private preference is read only while the cache is empty
		// and a context is given. A null context with an empty cache returns "", and an empty
		// stored value means the preference is read again on the next call.
		if (TextUtils.isEmpty(fcmToken) && context != null){
			SharedPreferences sharedPreferences = context.getSharedPreferences("config_dev_app", context.MODE_PRIVATE);
			fcmToken = sharedPreferences.getString("kentofmc", "");
		}
		return fcmToken;
	}
	private static String fcmToken = "";
	public static void setFcmToken(String fcmToken) {
		// Passing null or "" makes the next getFcmToken fall back to the stored preference.
		ResearchCommon.fcmToken = fcmToken;
	}

	public static void setUid(String uid) {
		ResearchCommon.mUid = uid;
	}

	/**
	 * Returns the cached id when present; otherwise deserializes the stored login and caches its
	 * uid. With no stored login it returns "" and caches nothing, so the next call tries again. A
	 * null uid in the login is returned as null and keeps the cache empty too.
	 */
	public static String getUserId(Context mContext) {
		String userId = "";
		if(TextUtils.isEmpty(mUid)){
			Login login  = ResearchCommon.getLoginResult(mContext);
			if (login == null){
				return userId;
			}else {
				userId = login.uid;
				mUid = login.uid;
				return userId;
			}
		}else{
			userId = mUid;
			return userId;
		}

	}


	/**
	 * Stores the new contact count for the current user
	 * @param mContext
	 * @param count
	 */
	public static void saveContactTip(Context mContext, int count) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(NEW_TIP_SHARED,mode);
		Editor editor = preferences.edit();
		editor.putInt(CONTACT_TIP, count);
		// The owner's id is stored beside the count so getContactTip can ignore a count left by
		// another account.
		editor.putString(LOGIN_ID, getUserId(mContext));
		editor.commit();
	}

	/**
	 * Returns the stored new contact count if it belongs to the current user
	 * @param mContext
	 * @return
	 */
	public static int getContactTip(Context mContext) {
		int count=0;
		if(mContext==null)
			return count;

		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences settings = mContext.getSharedPreferences(NEW_TIP_SHARED,mode);
		String id=settings.getString(LOGIN_ID, "");
		// Example: stored id "42" with current user "42" returns the stored count; current user
		// "7" or an empty stored id returns 0.
		if( id!=null && !id.equals("") && id.equals(getUserId(mContext)))
		{
			count = settings.getInt(CONTACT_TIP, 0);
		}
		return count;
	}
	public static final String ISSHOWPASSWORD = "isShowPassword";
	/**
	 * Serializes the notification list of the current user into SharedPreferences
	 */
	public static void saveMoving(Context mContext, List<NotifiyVo> notifyList) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		// The file name depends on getUserId, so saving before the login result is stored writes
		// to the shared no-user file.
		SharedPreferences preferences = mContext.getSharedPreferences(MOVING_SHARED+getUserId(mContext),mode);
		Editor editor = preferences.edit();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(notifyList);
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String loginInfoTable = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		editor.putString(MOVING_RESULT, loginInfoTable);
		editor.commit();
	}
	/**
	 * Reads the stored notification list of the current user, or null if there is none
	 */
	@SuppressWarnings("unchecked")
	public static List<NotifiyVo> getMovingResult(Context mContext) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences settings = mContext.getSharedPreferences(MOVING_SHARED+getUserId(mContext),mode);
		String queryByteString = settings.getString(MOVING_RESULT, "");
		if (queryByteString.equals("")) {
			return null;
		}
		byte[] myes = Base64.decode(queryByteString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(myes);
		ObjectInputStream objectInputStream = null;
		List<NotifiyVo> notifyList = null;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			// Unchecked cast: only the List type is checked here, and a wrong element type
			// surfaces later as a ClassCastException at the caller.
			notifyList = (List<NotifiyVo>) objectInputStream.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifyList;
	}





	/**
	 * Sends a message to the handler
	 */
	public static void sendMsg(Handler mHandler, int what, String obj) {
		// Each overload builds a fresh Message and fills only the fields it takes; the others stay
		// 0 or null. A null Handler throws NullPointerException.
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.obj = obj;
		mHandler.sendMessage(localMessage);
	}

	/**
	 * A String argument picks the String overload by its static type; the effect is the same.
	 */
	public static void sendMsg(Handler mHandler, int what, Object obj) {
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.obj = obj;
		mHandler.sendMessage(localMessage);
	}

	public static void sendMsg(Handler mHandler, int what, int arg1) {
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.arg1 = arg1;
		mHandler.sendMessage(localMessage);
	}

	public static void sendMsg(Handler mHandler, int what, Object obj, int arg1) {
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.arg1 = arg1;
		localMessage.obj = obj;
		mHandler.sendMessage(localMessage);
	}

	public static void sendMsg(Handler mHandler, int what, Object obj, int arg1, int arg2) {
		Message localMessage = new Message();
		localMessage.what = what;
		localMessage.arg1 = arg1;
		localMessage.arg2 = arg2;
		localMessage.obj = obj;
		mHandler.sendMessage(localMessage);
	}

	/**
	 * Checks whether a network is connected and records the state
	 */
	public static boolean verifyNetwork(Context taContext) {
		ConnectivityManager cm = (ConnectivityManager) taContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and a network that is not connected both record and return false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected()) {
				setNetWorkState(true);
				return true;
			} else {
				setNetWorkState(false);
				return false;
			}
		}
		setNetWorkState(false);
		return false;

	}

	/**
	 * Whether the system language is Chinese
	 */
	public static boolean isZh(Context mContext) {
		Locale locale = ((Activity) mContext).getResources()
				.getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches the language code "zh", so zh_CN and zh_TW both return true. The context must be
		// an Activity.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	public static boolean isTraditional(Context mContext){
		Locale locale = ((Activity) mContext).getResources()
				.getConfiguration().locale;
		// These three values only feed the log line below; the decision uses the country alone.
		String countryLang = locale.getLanguage();
		String countryName  = locale.getCountry();
		String displayCountry = locale.getDisplayLanguage();
		String language = countryLang.toUpperCase();
		Log.e("\u8bed\u8a00\u73af\u5883="+countryName,"isTraditional: "+language+"---displayCountry="+displayCountry);
		// Decided by country only: zh_TW and en_HK return true, zh_CN returns false.
		if(countryName.equals("TW") || countryName.equals("HK")){
			return true;
		}else{
			return false;
		}
	}
	public static ResearchInfo getResearchInfo() {
		// The field is already created when the class loads, so this branch only rebuilds it if it
		// was set to null.
		if (mResearchInfo == null) {
			mResearchInfo = new ResearchInfo();
		}
		return mResearchInfo;
	}

	public static double getCurrentLat(Context context) {
		// Zero counts as unset, so the preference is read again on every such
		// call. The value is stored as a string with "0" as the default, and a stored string that
		// is not a number makes parseDouble throw NumberFormatException.
		if(mCurrentLat != 0){
            return mCurrentLat;
        }else{
            int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
            SharedPreferences mySharedPreferences = context.getSharedPreferences(LOCATION_SHARED, mode);
            String lat = mySharedPreferences.getString(LAT,"0");
            mCurrentLat = Double.parseDouble(lat);
            return mCurrentLat;
        }

	}

	/**
	 * Only updates the cache, it does not persist; setting 0 makes the next getCurrentLat read the
	 * preferences again.
	 */
	public static void setCurrentLat(double mCurrentLat) {
		ResearchCommon.mCurrentLat = mCurrentLat;

	}

	public static double getCurrentLng(Context context) {
		// Same rule as getCurrentLat: only a non-zero cached longitude skips the preference read.
		if(mCurrentLng != 0){
            return mCurrentLng;
        }else{

            SharedPreferences mySharedPreferences = context.getSharedPreferences(LOCATION_SHARED, android.os.Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE);
            String lng = mySharedPreferences.getString(LNG,"0");
            mCurrentLng = Double.parseDouble(lng);
            return mCurrentLng;
        }
	}

	/**
	 * Same rule as setCurrentLat: cache only, and 0 forces a preference read.
	 */
	public static void setCurrentLng(double mCurrentLng) {
		ResearchCommon.mCurrentLng = mCurrentLng;
	}

	private static ResearchInfo mResearchInfo = new ResearchInfo();

	public static long getTimestamp(String mDate) {
		long timestamp = 0;
		try {

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The input must be a date alone in yyyy/MM/dd form; midnight is appended so it fits
			// the pattern.
			mDate += " 00:00:00";
			Date date = simpleDateFormat.parse(mDate);
			// Midnight in the device's default time zone, converted from milliseconds to seconds.
			// A parse failure, including a null input that becomes "null 00:00:00", returns 0.
			timestamp = date.getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	 /*
     * Whether the app is currently in the foreground
     */
    public static boolean isApplicationActive = false;
    /**
     * Marks the app as inactive once it has gone to the background
     */
    public static void appOnStop(Context mContext){
        // The flag flips only when the foreground check reports false while it is still set, so
        // repeated stop calls log just once.
        boolean isActive = FeatureFunction.isAppOnForeground(mContext);
        if(!isActive && isApplicationActive){
            isApplicationActive = false;
            Log.e("TAG","app \u8fdb\u5165\u540e\u53f0");
        }

    }

    /**
     * Marks the app as active and asks for a new friends check if the last one is not from the same day
     */
    public static void appOnResume(Context mContext){
        // Only the first resume after the app was marked inactive does any work, so repeated
        // resumes send no extra broadcasts.
        if(!isApplicationActive){
            isApplicationActive = true;
            int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("LAST_TIME", mode);
            String l_time = sharedPreferences.getString("last_time","");
            int l_count = sharedPreferences.getInt("contact_count",0);
            // System time is divided to seconds before formatting, matching the unit
            // FeatureFunction.formartTime is given.
            String now_time = FeatureFunction.formartTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss");
            try{
                // With no stored time the broadcast always goes out; otherwise only when
                // FeatureFunction.jisuan returns false for the stored and current times. The
                // active flag is already set before this try, so a thrown exception still leaves
                // the app marked active.
                if(l_time != null && !l_time.equals("")){
                    boolean isOneDay = FeatureFunction.jisuan(l_time,now_time);
                    if(!isOneDay){
                        Intent it = new Intent("raldelin_action_check_new_friends");
                        it.putExtra("count", l_count);
                        mContext.sendBroadcast(it);
                    }
                }else{
                    Intent it = new Intent("raldelin_action_check_new_friends");
                    it.putExtra("count", l_count);
                    mContext.sendBroadcast(it);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
	public static boolean isMobileNum(String phoneNum) {
		boolean flag = false;
		// Accepts 11 digits starting 13, 15, 17 or 18, e.g. "13812345678" passes and "14812345678"
		// fails. A null input throws NullPointerException.
		Pattern pattern = Pattern.compile("^(1(3|5|8|7)[0-9]{9})$");
		Matcher matcher = pattern.matcher(phoneNum);
		flag = matcher.matches();
		if (phoneNum.length() != 11) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Whether str is a positive integer without leading zero and at least num characters long
	 * @param str
	 * @param num
	 * @return
	 */
	public static boolean isNum(String str,int num) {
		boolean flag = false;
		// No leading zero and no sign: isNum("0123", 2) is false, isNum("5", 2) fails the length
		// check, isNum("120", 3) is true.
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");
		Matcher matcher = pattern.matcher(str);
		flag = matcher.matches();
		if (str.length() < num) {
			return false;
		}
		return flag;
	}

	/**
	 * Checks the e-mail format
	 * @param email
	 * @return
	 */
	public static boolean checkEmail(String email) {

		boolean flag = false;
		try {
			String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static void saveCamerUrl(Context mContext, String webUrl) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(CAMER_URL_SHARED,mode);
		Editor editor = preferences.edit();
		editor.putString(CAMER_URL, webUrl);
		editor.commit();
	}

	public static String getCamerUrl(Context mContext) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences preferences = mContext.getSharedPreferences(CAMER_URL_SHARED,mode);
		return preferences.getString(CAMER_URL, "");
	}


	/**
	 * Serializes the path array into SharedPreferences as Base64
	 */
	public static void saveCamerArrayUrl(Context mContext, String PathArray[]) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		// Shares the file with saveCamerUrl under its own key, so the single URL and the array are
		// kept apart.
		SharedPreferences preferences = mContext.getSharedPreferences(CAMER_URL_SHARED,mode);
		Editor editor = preferences.edit();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(PathArray);
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String loginInfoTable = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		editor.putString(CAMER_ARRAY_URL, loginInfoTable);
		editor.commit();
	}


	public static String[] getCamerArrayUrl(Context mContext) {
		int mode =  Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_WORLD_WRITEABLE;
		SharedPreferences settings = mContext.getSharedPreferences(CAMER_URL_SHARED,mode);
		String queryByteString = settings.getString(CAMER_ARRAY_URL, "");
		// Null means no array was ever stored; a failed read below also yields null.
		if (queryByteString.equals("")) {
			return null;
		}
		byte[] myes = Base64.decode(queryByteString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(myes);
		ObjectInputStream objectInputStream = null;
		String PathArray[] = null;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			PathArray = (String[]) objectInputStream.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PathArray;
	}

	/**
	 * Converts dp to px
	 */
	public static int dip2px(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The parameter is treated as dp: it is multiplied by density, and adding 0.5 rounds
		// positive values. Example: density 2.75 and 10 gives 27.5 + 0.5, so 28.
		return (int) (pxValue * scale + 0.5f);
	}

	/**
	 * Converts px to dp
	 */
	public static int px2dip(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Divides by density and rounds: 28 px at density 2.75 gives 10.18 + 0.5, so 10.
		return (int) (dipValue / scale + 0.5f);
	}

	public static int[] getImageSize(int width, int height) {
		int[] result = new int[2];
		int scaleWidth = 0;
		int scaleHeight = 0;
		// Unknown dimensions fall back to a 400 by 400 square.
		if (width == 0 || height == 0) {
			scaleWidth = PICTURE_MAX_WIDTH;
			scaleHeight = PICTURE_MAX_WIDTH;
		} else if (width > height) {// scale the longer side down to the maximum
			scaleWidth = PICTURE_MAX_WIDTH;
			// Integer division truncates: 800x600 gives 400x300 and 1000x333 gives 400x133.
			// Smaller images are scaled up too, so 100x50 becomes 400x200.
			scaleHeight = PICTURE_MAX_WIDTH * height / width;
		} else {
			// Covers portrait and square images: 300x600 gives 200x400 and 500x500 gives 400x400.
			scaleWidth = PICTURE_MAX_WIDTH * width / height;
			scaleHeight = PICTURE_MAX_WIDTH;
		}
		result[0] = scaleWidth;
		result[1] = scaleHeight;
		return result;
	}

	/**
	 * Returns the icon resource for a file extension
	 */
	public static int getFileTypeResuosId(String fileName) {
		if (fileName == null) {
			return R.drawable.icon_file_other;
		} else {
			// Expects the extension with its leading dot and matches case-sensitively, so ".PDF"
			// or a full file name falls to the default icon; ".PPT" is the only upper-case case
			// handled.
			switch (fileName) {
				case ".doc":
					return R.drawable.icon_file_word;
				case ".docx":
					return R.drawable.icon_file_word;
				case ".xls":
					return R.drawable.icon_file_xls;
				case ".xlsx":
					return R.drawable.icon_file_xls;
				case ".pdf":
					return R.drawable.icon_file_pdf;
				case ".rar":
					return R.drawable.icon_file_rar;
				case ".zip":
					return R.drawable.icon_file_rar;
				case ".txt":
					return R.drawable.icon_file_text;
				case ".ppt":
					return R.drawable.icon_file_ppt;
				case ".PPT":
					return R.drawable.icon_file_ppt;
				case ".pptx":
					return R.drawable.icon_file_ppt;
				case ".pps":
					return R.drawable.icon_file_ppt;
				case ".z":
					return R.drawable.icon_file_rar;
				case ".tar":
					return R.drawable.icon_file_rar;
				case ".tgz":
					return R.drawable.icon_file_rar;
				case ".log":
					return R.drawable.icon_file_text;
				case ".text":
					return R.drawable.icon_file_text;
				case ".mp3":
					return R.drawable.icon_file_mp3;
				case ".apk":
					return R.drawable.icon_file_apk;
				default:
					return R.drawable.icon_file_other;
			}
		}

	}

	/**
	 * Formats a byte count as B, KB, MB or GB
	 */
	public static String convertFileSize(long fileSize) {
		long KB = 1024;
		long MB = KB * 1024;
		long GB = MB * 1024;
		if (fileSize >= GB) {
			// Thresholds are powers of 1024: 1536 gives "1.5 KB", 1023 gives "1023 B".
			// String.format uses the default locale, so the decimal separator can be a comma.
			return String.format("%.1f GB", (float) fileSize / GB);
		}
		if (fileSize >= MB) {
			float f = (float) fileSize / MB;
			// One decimal up to 100 and none above: 150 MB prints "150 MB", exactly 100.0 prints
			// "100.0 MB".
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		}
		if (fileSize >= KB) {
			float f = (float) fileSize / KB;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		}
		return String.format("%d B", fileSize);
	}

	public static String getIpForDomainname(String Domainname) {
		InetAddress address;
		try {
			// Resolves a host name through DNS and blocks while doing so; on the main thread
			// Android raises NetworkOnMainThreadException, which the catch below does not cover. A
			// literal IP address is returned without a lookup.
			address = InetAddress.getByName(Domainname);
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the system settings page of this app
	 *
	 */
	public static void toSelfSetting(Context mContext) {
		Intent mIntent = new Intent();
		// NEW_TASK lets this start from a non-Activity context such as the application.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The two branches split at API 9, so exactly one of them sets the Intent.
		if (Build.VERSION.SDK_INT >= 9) {
			mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			mIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			mIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
		}
		mContext.startActivity(mIntent);

	}
	public static boolean pswCheck(String str){
		Pattern pattern = Pattern.compile(VerificationCode), pattern2 = Pattern.compile("[^a-zA-Z0-9]+$");
		Matcher matcher = pattern.matcher(str), matcher2 = pattern2.matcher(str);
		// Rejects strings made only of non-alphanumeric characters; "!!!!!!!!" would otherwise
		// pass VerificationCode, whose lookaheads only exclude all-digit and all-letter strings.
		// "Passw0rd" reaches the main rule and passes.
		if (matcher2.matches()) {
			return false;
		} else {
			return matcher.matches();
		}
	}

	public static String getStartMap(Context context){
		String mapType = getTheCurrentMapType(context);
		// An unset preference reads as "auto", so BMapApiApp.mapType decides until a type is
		// stored with setTheCurrentMapType.
		if(mapType.equals("auto")){
			return BMapApiApp.mapType;
		}else{
			return mapType;
		}
	}

	public static String getTheCurrentMapType(Context context){
		SharedPreferences prefs = context.getSharedPreferences("mapType", Context.MODE_PRIVATE);
		return prefs.getString("map", "auto");
	}

	public static void setTheCurrentMapType(Context context, String mapType){
		context.getSharedPreferences("mapType", Context.MODE_PRIVATE).edit().putString("map", mapType).commit();
	}

	public static boolean isAppInstalled(String pkgName) {
		PackageInfo packageInfo = null;
		try {
			// Uses the application context from BMapApiApp, so no context argument is needed. A
			// package not visible to this app throws NameNotFoundException and counts as not
			// installed.
			packageInfo = BMapApiApp.getContext().getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if(packageInfo == null){
			return false;
		}else{
			return true;
		}
	}

	public static List<String> getApkList(Context context){
		PackageManager pm = context.getPackageManager();
		// On Android 11 and later this returns only packages visible to this app.
		List<PackageInfo> installedPkgs = pm.getInstalledPackages(0);
		List<String> apkList = new ArrayList<>();
		if (null != installedPkgs) {
			for (int i = 0; i < installedPkgs.size(); i++) {
				apkList.add(installedPkgs.get(i).packageName);
			}
		}
		return apkList;
	}

	public static ArrayList judgeMapApp(){
		// The tags follow the fixed check order of the four package names, so callers can rely on
		// that ordering when several apps are installed.
		ArrayList list = new ArrayList();
		if(isAppInstalled("com.baidu.BaiduMap")){
			list.add("baidu");
		}
		if(isAppInstalled("com.autonavi.minimap")){
			list.add("gaode");
		}
		if(isAppInstalled("com.tencent.map")){
			list.add("tencent");
		}
		if(isAppInstalled("com.google.android.apps.maps")){
			list.add("google");
		}
		return list;
	}


	// GCJ-02 to BD-09 conversion, the first argument is used as x
	private static double[] gaoDeToBaidu(double gaoDeLat, double gaoDeLon) {
		// Result index 0 gets the cosine term plus 0.0065 and index 1 the sine term plus 0.006;
		// openBaiDuNavi reads index 0 as latitude and index 1 as longitude.
		double x = gaoDeLat, y = gaoDeLon;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double[] d = new double[2];
		d[1] = z * Math.sin(theta) + 0.006;
		d[0] = z * Math.cos(theta) + 0.0065;
		return d;
	}

	public static LatLng GCJ02ToBD09(LatLng com) {
		// Unlike gaoDeToBaidu, longitude is x and latitude y here; the new latitude comes from the
		// sine term plus 0.006 and the new longitude from the cosine term plus 0.0065.
		double x = com.longitude, y = com.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double tempLat = z * Math.sin(theta) + 0.006;
		double tempLon = z * Math.cos(theta) + 0.0065;
		LatLng baiduCoord = new LatLng(tempLat, tempLon);
		return baiduCoord;
	}

	public static void openBaiDuNavi(Context context, double startLat, double startLon, String startName, double endLat, double endLon, String endName) {
		// The destination is always converted; the origin is converted and added only when
		// startLat is non-zero, so a latitude of 0 means "no start point" and the origin is left
		// to the target app.
		double[] endDataBaidu = gaoDeToBaidu(endLat, endLon);
		double endLatBaidu = endDataBaidu[0];
		double endLonBaidu = endDataBaidu[1];
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("baidumap://map/direction?mode=driving&");
		if (startLat != 0) {
			double[] startDataBaidu = gaoDeToBaidu(startLat, startLon);
			double startLatBaidu = startDataBaidu[0];
			double startLonBaidu = startDataBaidu[1];
			stringBuffer.append("origin=latlng:")
					.append(startLatBaidu)
					.append(",")
					.append(startLonBaidu)
					.append("|name:")
					.append(startName);
		}
		stringBuffer.append("&destination=latlng:")
				.append(endLatBaidu)
				.append(",")
				.append(endLonBaidu)
				.append("|name:")
				.append(endName);


		Intent it = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
		it.setPackage("com.baidu.BaiduMap");
		// startActivity throws ActivityNotFoundException when the target package is not installed;
		// judgeMapApp reports which of these packages are present.
		context.startActivity(it);
	}

	public static void openTencentMap(Context context, double startLat, double startLon, String startName, double endLat, double endLon, String endName) {
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("qqmap://map/routeplan?type=drive&policy=0&referer=demoapp");
		// Coordinates go out unconverted; as in openBaiDuNavi, a zero start latitude leaves out
		// the origin.
		if (startLat != 0) {
			stringBuffer.append("&from=")
					.append(startName)
					.append("&fromcoord=")
					.append(startLat)
					.append(",")
					.append(startLon);
		}
		stringBuffer.append("&to=")
				.append(endName)
				.append("&tocoord=")
				.append(endLat)
				.append(",")
				.append(endLon);

		Intent it = new Intent("android.intent.action.VIEW",
				Uri.parse(stringBuffer.toString()));
		it.setPackage("com.tencent.map");
		context.startActivity(it);
	}

	public static void openGaoDeNavi(Context context, double startLat, double startLon, String startName, double endLat, double endLon, String endName) {

		StringBuilder stringBuffer = new StringBuilder("amapuri://route/plan?sourceApplication=demoapp");
		// Coordinates are passed unconverted, and the start fields are added only when startLat is
		// non-zero.
		if (startLat != 0) {
			stringBuffer.append("&sname=").append(startName).append("&slat=").append(startLat).append("&slon=").append(startLon);
		}
		stringBuffer.append("&dlat=")
				.append(endLat)
				.append("&dlon=")
				.append(endLon)
				.append("&dname=")
				.append(endName)
				.append("&dev=0")
				.append("&t=0");
		Intent it = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
		it.setPackage("com.autonavi.minimap");
		context.startActivity(it);
	}
}
