/*
 * Builds AtSpan range lists for a comment row from a CommentUser. A reply row gets four ranges:
 * nickname, reply word, replied-to nickname and content. A plain row gets two: nickname and
 * content. Colors come from the current theme's attributes, with color resources as fallbacks.
 * rflag chooses the layout: 1 builds a reply row and 0 a plain one.
 */
package app.raldelin.io.spanstring.span;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import app.raldelin.io.R;
import app.raldelin.io.chatui.AtSpan;
import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.theme.ThemeResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class SpanUtils {
    //默认字体颜色
    public static int DEFULT_NAMECOLOR = Color.rgb(0x33,0x4b,0x7f);
    //默认字体颜色
    public static int DEFULT_CONTENTCOLOR = Color.rgb(0,0,0);
    //默认背景颜色
    public static int DEFULT_BGCOLOR = 0;
    //默认是否带有下划线
    public static boolean DEFULT_ISLINE = false;
    //默认是否可以点击
    public static boolean DEFULT_ISCLICK = false;
    //默认文字大小
    public static int DEFULT_TEXTSIZE = 50;
    //评论列表，根据boolean值，区别是否是回复
    public static List<AtSpan> getAtSpanList(CommentUser atMsgList, Boolean isShowReply , Context mContext){
        // Returns an empty list, never null: a null comment, an rflag other than 0 or 1, or rflag
        // 1 without isShowReply all yield no ranges.
        List<AtSpan> atSpans = new ArrayList<>();
        if(atMsgList!=null){
            // The reply ranges are added only when the caller asks for them; otherwise an rflag of
            // 1 gives nothing.
            if(isShowReply){
                if(showReplyList(atMsgList,mContext)!=null){
                    atSpans.addAll(showReplyList(atMsgList,mContext));
                }
            }
            // showNoReply returns null unless rflag is 0, so for a given comment at most one of
            // the two builders contributes.
            if(showNoReply(atMsgList,mContext)!=null){
                atSpans.addAll(showNoReply(atMsgList,mContext));
            }
        }
        return atSpans;
    }
    //显示回复
    private static List<AtSpan> showReplyList(CommentUser atMsgList,Context mContext) {
        String nikeName = atMsgList.nickname;
        String fnikeName = atMsgList.fnickname;
        String content = atMsgList.content;
        String frid = atMsgList.frid;
        int rflag = atMsgList.rflag;
        List<AtSpan> list = new ArrayList<>();
        int nameColor = ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.userinfo_user, R.color.userinfo_name);
        int contentColor = ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.theme_text_color, R.color.theme_text_color);
        Log.d("vfdvfdbvdfvbdf","contentColor: "+contentColor);
        String replytext = mContext.getResources().getString(R.string.reply);
        // Any rflag other than 1 returns null, which getAtSpanList skips.
        if(rflag==1){
            // The first two arguments form back-to-back ranges, each starting where the previous
            // one ends, and the last one extends two characters past the content length. Example:
            // nickname "Ann" (3), a reply word of 2 characters, replied-to name "Bo" (2) and
            // content "hi" (2) give 0–3, 3–5, 5–7 and 7–11.
            AtSpan at1 = new AtSpan<>(0,nikeName.length(),"nikename",true,nameColor);
            AtSpan contain = new AtSpan<>(nikeName.length(),nikeName.length()+replytext.length(),"replycontext",false,contentColor);
            AtSpan at2 = new AtSpan<>(nikeName.length()+replytext.length(),nikeName.length()+replytext.length()+fnikeName.length(),"fnikename",true,nameColor);
            AtSpan at3 = new AtSpan<>(nikeName.length()+replytext.length()+fnikeName.length(),nikeName.length()+replytext.length()+fnikeName.length()+2+content.length(),"content",false,contentColor);
            list.add(at1);
            list.add(contain);
            list.add(at2);
            list.add(at3);
        }else{
            return null;
        }
        return list;
    }
    //不显示回复只有用户和评论
    private static List<AtSpan<CommentUser>> showNoReply(CommentUser atMsgList, Context activity){
        String nickName = atMsgList.nickname;
        String content = atMsgList.content;
        String frid = atMsgList.frid;
        int rflag = atMsgList.rflag;
        int color = ThemeResourceHelper.getInstance(activity).getColorByAttr(R.attr.userinfo_user,R.color.userinfo_name);
        // The content color falls back to the name color resource, not the theme text color
        // resource used by showReplyList.
        int context_color = ThemeResourceHelper.getInstance(activity).getColorByAttr(R.attr.theme_text_color,R.color.userinfo_name);
        List<AtSpan<CommentUser>> list = new ArrayList<>();
        if(rflag==0){
            AtSpan<CommentUser> at1 = new AtSpan<>(0,nickName.length(),"nikename",true,color);
            // Starts right after the nickname and runs two characters past the content. Example:
            // nickname "Ann" and content "hi" give 0–3 and 3–7.
            AtSpan<CommentUser> at3 = new AtSpan<>(nickName.length(), nickName.length()+2+content.length(),"conent",false,context_color);
            list.add(at1);
            list.add(at3);
        }else{
            return null;
        }
        return list;
    }

}
