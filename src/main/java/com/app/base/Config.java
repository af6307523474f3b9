/*
 * Holds app-wide constants: Intent action strings for broadcasts, integer codes that tag events
 * passed between screens, activity request codes, a cache path and one mutable global,
 * currentSessionId. The top-level int codes sit in the 13002–13050 band and the nested RxCode
 * values lie in 20000–26004 plus 212121, so the two sets never collide. Codes and actions are
 * matched only by value, so a new constant needs an unused number in its set, and a broadcast
 * action must be spelled identically by sender and receiver.
 */
package com.app.base;

public class Config {

	/**
	 * Regex for emoji tokens: "emoji_" followed by zero to three digits. "emoji_7", "emoji_123"
	 * and bare "emoji_" all match with matches(). "emoji_1234" fails matches(), but find() still
	 * matches its first part, "emoji_123".
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";
	/**
	 * The only non-final field here, so any class can read or overwrite it process-wide. It starts
	 * as an empty string rather than null, so equals calls on it do not throw before a session is
	 * set.
	 */
	public static String currentSessionId = "";

	public static final String ACTION_DELETE_RED = "delete_red_point";

	public static final String DEFAULT_THEME = "MyTheme_Default";
	/**
	 * 同系可刷新好友列表界面
	 */
	public static final String REFRESH_FRIEND_ACTION = "research_refresh_action";

	/**
	 * 获取群聊房间列表
	 */
	public static final String ACTION_GET_GROUP_ROOM_LIST = "research_action_get_group_room_list";
	public static final int GROUP_IMAGE_MAX = 9;
	/**
	 * Leading and trailing slashes let it sit between a storage root and a file name, e.g. root +
	 * path + "a.jpg".
	 */
	public static final String SDCARD_PICTURE_CACHE_PATH = "/Raldelin/pic_cache/";
	/**
	 * Request codes 126, 125 and 111 differ from each other, so a returning result can be told
	 * apart by its code. A new request code must not reuse them.
	 */
	public static final int REQUEST_GET_PHOTO = 126;
	public static final int REQUEST_GET_VIDEO = 125;
	public static final int RESQUEST_CODE_CHOOSE_REMINDER = 111;
	/**
	 * 语音通话被拒了
	 */
	public static final int CODE_VIDEOCALL_ACT_REFUSED = 13032;
	/**
	 * The top-level codes are not in numeric order. In the 13001–13050 range, 13001, 13006, 13011,
	 * 13012, 13020 and 13044 are unassigned and free for new codes.
	 */
	public static final int CODE_System_Contacts_change = 13033;
	public static final int CODE_GET_SYS_CONTACTS_AGAIN = 13034;
	public static final int CODE_UpDATE_SYS_CONTACT_ACT = 13035;
	/**
	 * 锁屏,息屏
	 */
	public static final int RX_SCRREN_OFF = 13036;
	public static final int RX_CODE_CACLE_RECORDING = 13037;
	public static final int RX_NOTIFY_DELETE = 13038;
	public static final int RX_MAIN_BACK_HOME = 13039;
	public static final int Rx_MAIN_HTTP_CALL = 13040;

	public static final int Rx_MAIN_HTTP_CALL_STATE = 13041;
	public static final int Rx_MAIN_HTTP_GET_USER = 13042;
	public static final int Rx_CALL_SET_USER = 13043;
	/**
	 * 通知ChatActivity退群
	 */
	public static final int RX_EXIT_CHATGROUP = 13045;
	/**
	 * 通知RoomList添加群成功
	 */
	public static final int RX_UPDATE_LV_BY_ADD_SUCCESS = 13046;
	/**
	 * 右上角消失的那个小红点
	 */
	public static final int RX_CCHEK_UPDATE_INFO = 13047;
	/**
	 * 通知： 手机端再次登录时，检测到用户绑定任务
	 */
	public static final int RX_NOTIFY_BINDING_EDGELESS = 13048;
	/**
	 * 收到消息的通知，放到消息栏
	 */
	public static final int RX_NOTIFY_CHAT_MSG_COMING = 13049;
	public static final int RX_NOTIFY_REFRESH_SERECT_UNREAD_COUNT = 13050;

	/**
	 * 好友即使聊天的刷新
	 */
	public static final int Rx_LoopRefresh = 13030;
	/**
	 * 更新子模块UI
	 */
	public static final int Rx_Frag_DO_UI = 13026;
	/**
	 * 发现模块进行搜索
	 */
	public static final int Rx_Frag_Act_SessionSearch = 13025;
	/**
	 * 登录界面进行搜索
	 */
	public static final int Rx_Frag_Act_LoginSearch = 13028;
	public static final int Rx_UpdateByDETAil = 13029;
	/**
	 * 刷新未读气泡
	 */
	public static final int Rx_REFRESH_NUREAD = 13027;

	/**
	 * 表情过度滚动删除的时候
	 */
	public static final int Rx_EMOTION_DELETE = 13021;

	/**
	 * 清空聊天记录
	 */

	public static final int Rx_CLEAER_HISTORY = 13002;

	public static final int Rx_Bus_SearchPerson_Reuslt = 13022;
	public static final int Rx_REFRESH_DISCOVER_POINT = 13023;
	public static final int Rx_REFRESH_APP_BACK_FONT = 13024;
	public static final int Rx_to_install_Apk = 13031;
	public static final int Rx_NOTIFY_NICKNAME_CHANGE = 13003;
	public static final int Rx_NOTIFY_UNREADMSG_CHANGE = 13004;
	public static final int Rx_NOTIFY_LOGIN_OUT = 13005;
	public static final int Rx_NOTIFY_ACT_TO_FINISH = 13007;
	public static final int Rx_NOTIFY_NEWFRIENDS_CHANGE = 13008;
	public static final int Rx_NOTIFY_REFRESH_COMMON_GROUP_LIST = 13009;
	public static final int Rx_NOTIFY_REFRESH_UNUSED_GROUP_LIST = 13010;
	public static final int Rx_NOTIFY_FRIEND_LOOP = 13013;
	public static final int Rx_NOTIFY_REFRESH_SESSION = 13014;
	public static final int Rx_NOTIFY_CHANGE_UI = 13015;
	public static final int Rx_NOTIFY_CITY_SELECT = 13016;

	public static final int Rx_SEARCH_HISTORY = 13017;
	public static final int Rx_NOTIFY_FRIEND_ITEM_DEl = 13019;

	public static final int Rx_NOTIFY_PHONE = 13018;
	/**
	 * Broadcast action names. Receivers match the exact string, so renaming one means changing the
	 * sender and the receiver together. The values use several different prefixes, so each literal
	 * must be checked on its own to keep them unique.
	 */
	public static class ReceiverAction {
		/**
		 * 网络状态改变
		 */
		public static final String NETWORK_CHANGE = "tocialnetwork.change";

		/**
		 * 链接成功
		 */
		public static final String ROOM_JOINED = "raldelin_join_room";

		/**
		 * 离线消息接收
		 */
		public static final String CHAT_OFFLINE_MSGS_RECV = "raldelin_offline_msg";
		/**
		 * 新的朋友申请消息
		 */
		public static final String NEW_FRIENDS_REFRESH_ = "raldelin_refresh_new_friends";

		/**
		 * 系统权限弹窗
		 */
		public static final String DIALOG_INSTALL_PERMISSION = "tocialinstall.permission";
		public static final String DIALOG_CALL_PERMISSION = "raldelin.call.permission";
		/**
		 * GIF表情改变,通知刷新
		 */
		public static final String GIF_EMOTION_CHANGED = "raldelin_gif_emotion";
		/**
		 * 好友圈接收新消息通知,刷新相关界面
		 */
		public static final String FIREND_LOOP_REV_NEW_MSG = "raldelin.recv.torefresh";
		/**
		 * 朋友圈刷新
		 */
		public static final String FIREND_LOOP_TO_REFRESH = "raldelin.firendloop.torefresh";
		/**
		 * 关闭摄像机前置的Activity
		 */
		public static final String ACTIVITY_CLOSE = "raldelin.close.activity";
		/**
		 * 开启系统监听音量功能
		 */
		public static final String AUDIO_SET_OSPEAKER_ON = "raldelin_audio_set_speaker_on";
		/**************** 聊天相关广播 *******************/
		public static final String CHAT_ACT_ADAPTER_REFRESH = "raldelin.adapter.refresh";
		public static final String CHAT_SET_BG = "raldelin.setbackground";
		public static final String CHAT_EXIT_ROOM = "raldelin.exit.room";
		/**
		 * 修改备注
		 */
		public static final String CHAT_REMRK_CAHNGE = "raldelin.single.remark";
		/**
		 * 更改房间名称
		 */
		public static final String CHAT_ROOM_NAME_CHANGE = "raldelin.room.change.name";
		/**
		 * 修改房间某个人的昵称
		 */
		public static final String CHAT_CHANGE_NICKNAME = "raldelin.room.change.usernickname";
	}

	/**
	 * Event codes in a separate numeric space from the top-level ones, grouped by thousands: 20xxx
	 * general, 21xxx contacts, 22xxx chat, 23xxx tips, 24xxx files, 25xxx and 26xxx timeline.
	 */
	public static class RxCode {
		public static final int TEST = 20000;
		public static final int LOGIN_OUT = 20001;
		public static final int NETWORK_AVAILABLE = 20002;
		public static final int AUDIOFOCUS_CHANGE = 20003;
		/**
		 * 212121 has six digits and falls outside the thousand-based bands the other codes follow,
		 * but it still matches none of them.
		 */
		public static final int LOGIN_ISOUT= 212121;
		public static final int CONTACT_TIP = 21000;
		/**
		 * 推送未读消息数
		 */
		public static final int CHAT_MSG_UNREAD_COUNTS = 22000;
		/**
		 * 接收到聊天消息
		 */
		public static final int CHAT_MSG_RECV = 22001;
		/**
		 * 22000 to 22008 form an unbroken chat sequence, so the next free chat code is 22009.
		 */
		public static final int CHAT_MSG_DURNNED = 22002;
		public static final int CHAT_RECMSG_STATE_CHANGE = 22003;
		/**
		 * 语音播放
		 */
		public static final int CHAT_VOICE_MSG_PALY = 22004;
		public static final int CHAT_VOICE_MSG_STOP = 22005;
		public static final int CHAT_MSG_BURN_TO_SUB = 22006;
		public static final int CHAT_SHOW_ROOM_USER_NICKNAME = 22007;
		public static final int CHAT_SEND_RED_PACKET_SUCC = 22008;
		/**
		 * 文件传输更新消息
		 */
		public static final int FILE_SERVER_REV_FILE = 24000;
		public static final int FILE_SERVER_REFRESH_SESSION = 24001;

		/**
		 * Continues the 24xxx sequence after 24001, so the next free code in this group is 24003.
		 */
		public static final int REFRESH_BSV = 24002;

		/**
		 * 红点提示
		 */
		public static final int FOUND_MAIN_TIP = 23000;
		/**
		 * 模式切换，重新登录
		 */
		public static final int REFRESH_BY_MODE_CHAGE = 25001;
		/**
		 * 重置时间轴
		 */
		public static final int REFRESH_TIME_LINE = 25003;
		/**
		 * 25002 is unassigned between REFRESH_BY_MODE_CHAGE and REFRESH_TIME_LINE, and 25008 is
		 * the next free value after TANTAN_TOAST_THREAD.
		 */
		public static final int TIME_LINE_ADD_ITEM = 25004;
		/**普通通知类消息 */
		public static final int TOAST_THREAD = 25005;
        public static final int UPDATE_USER_INFO = 25006;
		/** 星球上下线提示音  */
        public static final int TANTAN_TOAST_THREAD = 25007;

		//横向约会页面
		/**	 *支付成功后，返回首页执行的操作	 */
		public static final int AFTER_PAY_TIMELINE = 26001;
		/**	 * 搜索到横向约会列表	 */
		public static final int TILELINE_SEARCH_RESULT = 26002;
		/**	 * 搜索到附近的横向约会列表  */
		public static final int TILELINE_NEARLIST_RESULT = 26003;
		/**	刷新头部消息	 */
		public static final int TILELINE_REFRESH_HEAD = 26004;
	}
}
