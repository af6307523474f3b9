/*
 * Models one timeline post, filled from a JSON object by parseJs, either directly or through the
 * String and JSONObject constructors. parseJs reads each known key when present, builds the
 * picture, video, reply and praise lists, and turns the first friendList entry into a nested
 * shared post. getItemType then picks the list layout from those lists, the type string and the
 * nested post. isFree, isMine and reallyMoney combine the price fields with the current user id
 * and the locale taken from the application singleton.
 */
package app.raldelin.io.entity.timeline;

import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.Video;
import app.raldelin.io.entrycreater.JsonT;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.utils.BsvMoneyUtil;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineBean implements Serializable, MultiItemEntity, JsonT {
    private static final long serialVersionUID = 259457862436629649L;
    /**
     * id
     */
    public String id;
    /**
     * 用户ID
     */
    public String uid;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户备注
     */
    public String remark;
    /**
     * 用户的小图像 url
     */
    public String headsmall;
    /**
     * 动态类型
     */
    public String mtype = "0";

    /**
     * 文本内容
     */
    public String content;

    /**
     * 图片
     */
    public List<Picture> listpic;

    /**
     * 视频列表
     */
    public List<Video> listvid;
    /**
     * 地址
     */
    public String address;
    /**
     * 评论count
     */
    public int replys;
    /**
     * 赞count
     */
    public int praises;
    /**
     * 收藏状态
     */
    public int favorite;
    /**
     * 创建时间
     */
    public long createtime;

    /**
     * 是否点赞
     */
    public int ispraise;

    /**
     * 评论列表
     */
    public List<CommentUser> replylist;
    /**
     * Filled from the praiselist key in reverse JSON order; stays null when the key is missing,
     * null or an empty array.
     */
    public List<CommentUser> praiselist;

    public int showView;

    /**
     * Nested post built from the first element of the JSON friendList array; getItemType and
     * isMine consult it when mtype is "17".
     */
    public TimeLineBean sharItem;
    /**
     * When true, a post with no id is kept out of TYPE_DELETE in getItemType.
     */
    public boolean isSend = false;

    /**
     * parseJs sets this false only when isforwarding is 1, and resets it to true otherwise,
     * including when the key is missing.
     */
    public boolean canForward = true;
    /**
     * isFree treats any nonzero amount as paid unless prepaid is 1, and reallyMoney converts it
     * for non-zh locales.
     */
    public double money;
    /**
     * A value of 1 marks the post as already paid, which makes isFree return true.
     */
    public int prepaid = 0;
    //转发文本
    public String friendid;
    public String isforwarding;
    public List<TimeLineBean> friendList;
    /**
     * Any non-empty list here makes getItemType return TYPE_TANTAN before all other checks.
     */
    public List<NearPerson> nearList;
    /**
     * Reset to 0 together with lat when either coordinate is missing or not numeric.
     */
    public double lng;
    public double lat;
    /**
     * 标识是否能展开
     */
    public int contentMaxLine;

    /**
     * Only the time is set, so with id null and isSend false this item reports TYPE_DELETE.
     */
    public TimeLineBean(long createTime) {
        this.createtime = createTime;
    }

    public TimeLineBean() {
    }

    @Override
    public String toString() {
        // Labelled FriendsLoopItem; it omits money, prepaid, coordinates, nearList and isSend, and
        // prints sharItem recursively.
        return "FriendsLoopItem{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", remark='" + remark + '\'' +
                ", headsmall='" + headsmall + '\'' +
                ", mtype='" + mtype + '\'' +
                ", content='" + content + '\'' +
                ", contentMaxLine=" + contentMaxLine +
                ", listpic=" + listpic +
                ", picSelected=" + picSelected +
                ", listvid=" + listvid +
                ", address='" + address + '\'' +
                ", replys=" + replys +
                ", praises=" + praises +
                ", favorite=" + favorite +
                ", createtime=" + createtime +
                ", ispraise=" + ispraise +
                ", replylist=" + replylist +
                ", praiselist=" + praiselist +
                ", showView=" + showView +
                ", sharItem=" + sharItem +
                ", canForward=" + canForward +
                ", friendid='" + friendid + '\'' +
                ", isforwarding='" + isforwarding + '\'' +
                ", friendList=" + friendList +
                '}';
    }

    public int picSelected;

    public TimeLineBean(JSONObject jsonObject) {
        parseJs(jsonObject);
    }

    /**
     * Malformed JSON is printed, and the object keeps its field defaults, such as mtype "0" and
     * canForward true.
     */
    public TimeLineBean(String s) {

        try {
            JSONObject jo = new JSONObject(s);
            parseJs(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * View-type codes that getItemType hands to the multi-type list adapter.
     */
    public static final int TYPE_DELETE = 99;
    public static final int TYPE_TEXT = 100;
    public static final int TYPE_IMG = 101;
    public static final int TYPE_VIDEO = 102;
    public static final int TYPE_WEB = 103;
    public static final int TYPE_TANTAN = 203;//探探显示附近的人的样式


    @Override
    public int getItemType() {
        // Checks run in priority order: nearby people, the "tantan" type, pictures, videos, a
        // type-17 post that delegates to its nested item, a missing id, and finally text. Example:
        // a post with both pictures and a video returns TYPE_IMG, and a type-17 post without its
        // own media whose nested post has a video returns TYPE_VIDEO.
        if (nearList != null && nearList.size() > 0) return TYPE_TANTAN;
        if ("tantan".equals(mtype))
            return TYPE_TANTAN;
        if (listpic != null && listpic.size() > 0)
            return TYPE_IMG;
        if (listvid != null && listvid.size() > 0)
            return TYPE_VIDEO;
        if ("17".equals(mtype) && sharItem != null) {
            return sharItem.getItemType();
        }
        // A post with no id that is not marked isSend, such as one whose JSON string failed to
        // parse, gets the delete layout.
        if (TextUtils.isEmpty(id) && !isSend) return TYPE_DELETE;
        return TYPE_TEXT;
    }

    @Override
    public void parseJs(JSONObject jo) {
        // Absent keys leave earlier values in place, so parsing into an existing item overlays
        // rather than resets it; canForward, lng and lat are the exceptions, since they are
        // reassigned on every call.
        if (jo == null) return;
        // A JSONException on any key, such as a non-numeric praises value, stops parsing there,
        // and fields read before it keep their new values.
        try {
            if (jo.has("id")) {
                id = jo.getString("id");
            }
            if (jo.has("uid")) {
                uid = jo.getString("uid");
            }
            if (jo.has("nickname")) {
                nickname = jo.getString("nickname");
            }
            if (jo.has("remark")) {
                remark = jo.getString("remark");
            }
            if (jo.has("headsmall")) {
                headsmall = jo.getString("headsmall");
            }

            // The JSON key is type, and its value is stored in mtype.
            if (jo.has("type")) {
                mtype = jo.getString("type");
            }

            if (jo.has("content")) {
                content = jo.getString("content");
            }
            if (jo.has("friendid")) {
                friendid = jo.getString("friendid");
            }
            if (jo.has("money")) {
                money = jo.getDouble("money");
            }
            if (jo.has("prepaid")) {
                prepaid = jo.getInt("prepaid");
            }
            if (jo.has("isforwarding")) {
                int isForwarding = jo.getInt("isforwarding");
                if (isForwarding == 1)
                    canForward = false;
                else
                    canForward = true;
            } else {
                canForward = true;
            }
            // Only a value whose text starts with "[" is read as an array; an object or plain
            // string is skipped, and listpic keeps its previous value.
            if (!jo.isNull("picture")) {
                String pics = jo.getString("picture");
                if (pics != null && !pics.equals("") && pics.startsWith("[")) {
                    JSONArray arrPicture = jo.getJSONArray("picture");
                    int total = arrPicture.length();
                    if (arrPicture != null && arrPicture.length() > 0) {
                        listpic = new ArrayList<Picture>();
                        // Pictures are added from the last element to the first, so the JSON array
                        // [a,b,c] becomes listpic [c,b,a].
                        for (int i = arrPicture.length() - 1; i >= 0; i--) {
                            Picture info = Picture.getInfo(arrPicture
                                    .getString(i));
                            listpic.add(info);
                        }
                    }
                }
            }

            if (!jo.isNull("video")) {
                String video = jo.getString("video");
                // video is a single JSON object, wrapped in a one-element list; a value starting
                // with "[" is ignored.
                if (video != null && !video.equals("") && video.startsWith("{")) {
                    listvid = new ArrayList<Video>();
                    listvid.add(Video.getInfo(jo.getString("video")));
                }
            }

            // A separate try block keeps bad coordinates from aborting the rest of the parse, and
            // both are reset to 0 even when lng was read successfully before lat failed.
            try {
                lng = jo.getDouble("lng");
                lat = jo.getDouble("lat");
            } catch (Exception e) {
                lng = 0;
                lat = 0;
            }
            if (jo.has("address")) {
                address = jo.getString("address");
            }
            if (jo.has("praises")) {
                praises = jo.getInt("praises");
            }
            if (jo.has("replys")) {
                replys = jo.getInt("replys");
            }

            if (jo.has("ispraise")) {
                ispraise = jo.getInt("ispraise");
            }

            if (jo.has("createtime")) {
                createtime = jo.getLong("createtime");
            }

            Log.d("dnvhiufdhviur", "replylist: " + !jo.isNull("replylist"));

            if (!jo.isNull("replylist")) {
                String replys = jo.getString("replylist");
                Log.d("dnvhiufdhviur", "replyString: " + replys);
                if (replys != null && !replys.equals("") && replys.startsWith("[")) {
                    JSONArray arrreplys = jo.getJSONArray("replylist");
                    if (arrreplys != null && arrreplys.length() > 0) {
                        replylist = new ArrayList<CommentUser>();

                        // Replies keep the JSON order, unlike pictures and praises.
                        for (int i = 0; i < arrreplys.length(); i++) {
                            Log.d("dnvhiufdhviur", "array: " + arrreplys.getJSONObject(i));
                            replylist.add(new CommentUser(arrreplys.getJSONObject(i)));
                            Log.d("vrfvrefgvrefgver", "replylist: " + replylist.get(i));
                        }
                    }
                }
            }

            Log.d("vrfvrefgvrefgver", "replylist: " + replylist);

            if (!jo.isNull("praiselist")) {
                String praises = jo.getString("praiselist");
                if (praises != null && !praises.equals("") && praises.startsWith("[")) {
                    JSONArray arrpraises = jo.getJSONArray("praiselist");
                    if (arrpraises != null && arrpraises.length() > 0) {
                        praiselist = new ArrayList<CommentUser>();
                        for (int i = arrpraises.length() - 1; i >= 0; i--) {
                            praiselist.add(new CommentUser(arrpraises.getJSONObject(i)));
                        }
                    }
                }
            }

            // Only the first friendList element is parsed, recursively into a new TimeLineBean,
            // and stored as sharItem; later elements are not read.
            if (!jo.isNull("friendList")) {
                String praises = jo.getString("friendList");
                if (praises != null && !praises.equals("") && praises.startsWith("[")) {
                    JSONArray arrpraises = jo.getJSONArray("friendList");
                    if (arrpraises != null && arrpraises.length() > 0) {
                        sharItem = new TimeLineBean(arrpraises.getJSONObject(0));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * A paid post is free only to its owner. Example: money 5 with prepaid 0 is free only when
     * isMine is true, while money 5 with prepaid 1, or money 0, is always free.
     */
    public boolean isFree() {
        if (money != 0 && prepaid != 1) {
            if (isMine()) return true;
            return false;
        }
        return true;
    }

    public boolean isMine() {

        // For a type-17 post, ownership comes from the nested shared post's uid; otherwise it
        // comes from this post's uid, compared with the current user id.
        if ("17".equals(mtype)) {
            if (sharItem != null && sharItem.uid != null && sharItem.uid.equals(ResearchCommon.getUserId(BMapApiApp.getInstance())))
                return true;
        } else {
            if (this.uid.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) return true;
        }


        return false;
    }


    public double reallyMoney() {

        // Zero or negative amounts report 0.
        if (money <= 0) return 0;
        String localLanguage = BMapApiApp.getInstance().getLocalLanguage();
        // A locale string starting with zh gets the stored amount unchanged; any other locale gets
        // the amount passed through BsvMoneyUtil.rmb2Usd.
        if (localLanguage.startsWith("zh")) {
            return money;
        } else {
            return BsvMoneyUtil.rmb2Usd(money);
        }

    }

}
