/*
 * Binds timeline (friend-circle) entries to a RecyclerView through a multi-item adapter. Each
 * bean's item type selects a layout, and convert sends text, image and video entries through
 * header, body, praise, comment and event binding, while type 203 hosts a nested stack of
 * swipeable cards. An entry whose mtype is "17" is treated as a forwarded post whose body comes
 * from item.sharItem. Expand/collapse state and the selected picture index are written back into
 * the beans so that a notifyDataSetChanged rebind restores them. Taps on names, avatars, videos
 * and the forward button open activities, while long presses, picture taps and comment taps go to
 * a MyEventListener.
 */
package app.raldelin.io.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.near.TimeLineTantanAdapter;
import app.raldelin.io.chatui.DateUtils;
import app.raldelin.io.dialog.ShowSingleVideoActivity;
import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.Video;
import app.raldelin.io.entity.timeline.TimeLineBean;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.nearperson.entity.NearPerson;
import app.raldelin.io.newactivity.PictrueViewPager;
import app.raldelin.io.newactivity.PraiseActivity;
import app.raldelin.io.spanstring.TextData;
import app.raldelin.io.spanstring.span.ClickInterface;
import app.raldelin.io.spanstring.span.SpanTest;
import app.raldelin.io.spanstring.span.SpanUtils;
import app.raldelin.io.spanstring.span.TextSpanTest;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.find.ForwardLoopActivity;
import app.raldelin.io.ui.find.TimeLineActivity;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.widget.tantan.OverLayCardLayoutManager;
import app.raldelin.io.widget.tantan.RenRenCallback;
import app.raldelin.io.widget.textview.MyURLSpan;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.toast.ToastUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.regex.Pattern;

/**
 * getItemType() on each TimeLineBean picks one of the layouts registered in the constructor. Views
 * registered with helper.addOnClickListener report their clicks to whatever item-child listener
 * the host sets on this adapter, not to this class.
 */
public class TimeLineAdapter extends BaseMultiItemQuickAdapter<TimeLineBean, BaseViewHolder> {

    /**
     * Values for mType; of these, only TYPE_OTHER is tested in this class, where it hides the
     * delete button even on the user's own posts.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_XC = 1;
    public static final int TYPE_TIME_LINE = 2;         //朋友圈
    public static final int TYPE_TIME_LINE_SEARCH = 3;  //搜索
    public static final int TYPE_TIME_LINE_DETAIL = 4;

    public int mType;
    /**
     * Collapsed height of post text; a stored contentMaxLine of 0 or this value means collapsed,
     * and any other value means fully expanded.
     */
    final int CONTENT_MAX_LINE = 6;// 朋友圈 内容的行数
    int contentColor = R.color.theme_text_color;
    int nameColor = R.color.userinfo_name;

    private boolean isGrid = false;
    /**
     * Praise icon scaled to 16dp, created on the first row that has praises and reused by every
     * later row.
     */
    private Bitmap praised;
    /**
     * Id of the signed-in user, compared against post authors, praisers and profile targets to
     * decide deletion and navigation.
     */
    private String mUserID;

    /**
     * Registers the layouts: 99 deleted post, 100 text, 101 images, 102 video, 203 card stack.
     * isGrid is later passed to the picture pager and the forward screen.
     */
    public TimeLineAdapter(List<TimeLineBean> data, String mUserID, int type, boolean isGrid) {
        super(data);
        addItemType(99, R.layout.item_time_line_delete);
        addItemType(100, R.layout.item_time_line);
        addItemType(101, R.layout.item_timeline_img);
        addItemType(102, R.layout.item_timeline_video);

        addItemType(203, R.layout.item_timeline_tantan);

        this.mUserID = mUserID;
        this.mType = type;
        this.isGrid = isGrid;
    }

    /**
     * A full rebind is needed so that every visible picture pager receives the new mode through
     * setMode.
     */
    public void setGrid(boolean isGrid) {
        this.isGrid = isGrid;
        notifyDataSetChanged();
    }

    /**
     * Binding order matters: the header is set first, then the body, then praises, comments and
     * click wiring. Type 99 binds nothing, and type 203 returns right after its card stack, so
     * none of the shared binding runs for it.
     */
    @Override
    protected void convert(BaseViewHolder helper, final TimeLineBean item) {
        if (item == null)
            return;
        if (99 == item.getItemType())
            return;
        if (203 == item.getItemType()) {
            setTantanData(helper, item);
            return;
        }
        // Computed once and passed to every body binder; when true, text, pictures and video are
        // read from item.sharItem rather than from the item itself.
        final boolean share = "17".equals(item.mtype);
        setHeadInfo(helper, item);
        // Item types other than 100, 101 and 102 fall through, so only the header, praises,
        // comments and events are bound for them.
        switch (item.getItemType()) {
            case 100://文字
                setTextDate(helper, item, share);
                break;
            case 101://图片
                setImgData(helper, item, share);
                break;
            case 102://视频
                setVideoData(helper, item, share);
                break;
        }
        setPraiseData(helper, item);
        setCommentariesData(helper, item);
        setEvent(helper, item, share);
    }

    /**
     * A single callback shared by every card-stack row of this adapter; each bind of a 203 row
     * gives it a new swipe listener that closes over that row's nested adapter and RecyclerView.
     */
    final RenRenCallback callback = new RenRenCallback();

    /**
     * An empty or null nearList hides the stack. Otherwise the height becomes screen width plus
     * 65dp, for example 1080px + 65dp × 3 density = 1275px, and a new layout manager and adapter
     * are built on each bind.
     */
    private void setTantanData(BaseViewHolder helper, TimeLineBean item) {
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.nearList == null || item.nearList.size() < 1) {
            recyclerView.setVisibility(View.GONE);
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(mContext) + ScreenUtils.dpToPx(mContext, 65));
        recyclerView.setLayoutParams(layoutParams);

        OverLayCardLayoutManager manager = new OverLayCardLayoutManager(mContext);
        manager.setTopOffset((int) ScreenUtils.dpToPx(mContext, 10));
        recyclerView.setLayoutManager(manager);

        TimeLineTantanAdapter adapter = new TimeLineTantanAdapter(item.nearList);
        recyclerView.setAdapter(adapter);
        // The like and not-like buttons drive the same animation as a drag: not_like throws the
        // top card left, and any other child id throws it right. The button is disabled for the
        // duration of the call.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                view.setEnabled(false);

                if (callback != null) {
                    if (view.getId() == R.id.not_like) {
                        callback.toLeft(recyclerView);
                    } else {
                        callback.toRight(recyclerView);
                    }
                }

                view.setEnabled(true);
            }
        });
        callback.setSwipeListener(new RenRenCallback.OnSwipeListener() {
            @Override
            public void onSwiped(int adapterPosition, int direction) {
                Log.e("cdsnucvdbhuyvfdv", "dir: " + direction);

                if (direction == 8) {
                    NearPerson remove = adapter.getData().remove(adapterPosition);
                    if (adapter.getData().size() < 1) {
                        getData().remove(remove);
                        notifyDataSetChanged();
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    TaskManager.getIns().putPraise(remove, 1);
                } else {
                    NearPerson remove = adapter.getData().remove(adapterPosition);

                    if (adapter.getData().size() < 1) {
                        getData().remove(remove);
                        notifyDataSetChanged();
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    TaskManager.getIns().putPraise(remove, 2);
                }
            }

            @Override
            public void onSwipeTo(RecyclerView.ViewHolder viewHolder, float direction) {

            }
        });
        // A recycled holder still carries the helper from its earlier bind under this tag. It is
        // detached first so that two helpers never handle the same gestures, and the new helper is
        // then stored for the next bind.
        Object oldHelper = recyclerView.getTag(R.id.recyclerView);
        if (oldHelper instanceof ItemTouchHelper) {
            ((ItemTouchHelper) oldHelper).attachToRecyclerView(null);
        }
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setTag(R.id.recyclerView, touchHelper);
    }


    /**
     * May be null; every call site checks it before use.
     */
    private MyEventListener myEventListener;

    /**
     * Entries with a null id get no action wiring at all. Delete, praise and comment are
     * registered as child clicks and handled outside this class; forward and avatar are handled
     * here.
     */
    private void setEvent(final BaseViewHolder helper, final TimeLineBean item, final boolean share) {
        if (item.id == null)
            return;

        helper.addOnClickListener(R.id.del_item);//删除
        helper.addOnClickListener(R.id.give_praise);//赞
        helper.addOnClickListener(R.id.give_commentaries);//评论
        // The icon shows whether forwarding is allowed, and the click handler below ignores taps
        // when canForward is false.
        if (!item.canForward) {
            helper.setImageResource(R.id.give_share, R.drawable.cannot_zf);
        } else {
            helper.setImageResource(R.id.give_share, R.drawable.friends_share);
        }
        helper.getView(R.id.give_share).setOnClickListener(new OnClickListener() {// 转发
            @Override
            public void onClick(View v) {
                if (!item.canForward) {
                    return;
                }
                // A forwarded entry whose original is gone (null sharItem or empty uid) shows a
                // "deleted" toast instead of opening the forward screen.
                if (share) {
                    if (item.sharItem == null || TextUtils.isEmpty(item.sharItem.uid)) {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.friends_dynamics_has_been_deleted));
                        return;
                    }
                }
                v.setEnabled(false);
                Intent intent = new Intent(mContext, ForwardLoopActivity.class);
                // The whole bean travels as an extra, so TimeLineBean must be Serializable or
                // Parcelable.
                intent.putExtra("shareItem", item);
                intent.putExtra("imgModeGrid", isGrid);
                mContext.startActivity(intent);
                v.setEnabled(true);
            }
        });
        // Goes through intentUserInfo2, so tapping the signed-in user's own avatar does nothing.
        helper.getView(R.id.head_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intentUserInfo2(item.uid, item.nickname, item.headsmall);
            }
        });
    }


    /**
     * Text is bound first, and loop_data_layout, which setTextDate hides, is shown again
     * afterwards. Only the first video is used, so listvid (of sharItem when forwarded) must be
     * non-empty.
     */
    private void setVideoData(BaseViewHolder helper, final TimeLineBean item, final boolean share) {
        setTextDate(helper, item, share);
        helper.setGone(R.id.loop_data_layout, true);
        final Video video;
        if (share) {
            video = item.sharItem.listvid.get(0);
        } else {
            video = item.listvid.get(0);
        }
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.vid_img), video.urlsmall, R.drawable.video_default_s);
        // Duration in seconds becomes m:ss, e.g. 125 → 2 and 5 → "2:05". For zero or negative
        // durations text_video_time is not set by this bind.
        if (video.videotime > 0) {
            int m = video.videotime / 60;
            int s = (video.videotime % 60);
            helper.setText(R.id.text_video_time, m + ":" + (s < 10 ? "0" + s : s));
        }
        helper.getView(R.id.vid_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowSingleVideoActivity.class);
                intent.putExtra("video", video);
                // userid is the original author for a forwarded post and the poster otherwise,
                // while msgId is always this entry's own id.
                intent.putExtra("userid", share ? item.sharItem.uid : item.uid);
                intent.putExtra("msgId", item.id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Bound after setTextDate for the same reason as video: loop_data_layout must be shown again
     * after that call hides it.
     */
    private void setImgData(BaseViewHolder helper, final TimeLineBean item, final boolean share) {
        setTextDate(helper, item, share);
        helper.setGone(R.id.loop_data_layout, true);
        helper.setBackgroundColor(R.id.loop_data_layout, mContext.getResources().getColor(R.color.friend_loop_bg_nor));

        PictrueViewPager photo_ViewPager = helper.getView(R.id.pictru_viewpager);
        photo_ViewPager.setIsRoundRect(false);
        // Page changes are stored in picSelected on the bean that owns the pictures, so the next
        // bind reopens the same page.
        photo_ViewPager.setPageChangedCallBack(new PictrueViewPager.PageOnChangedCallBack() {
            @Override
            public void pageSelected(int select) {//保存当前选择的个数
                if (share) {
                    item.sharItem.picSelected = select;
                } else {
                    item.picSelected = select;
                }
            }

            @Override
            public void onClick(int position) {
                // A tap on a picture is not handled here; it is passed to the listener together
                // with the whole entry.
                if (myEventListener != null) {
                    myEventListener.onShowImgClick(item);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        photo_ViewPager.setMode(isGrid);
        // The third argument is true when the post is free or belongs to the viewer; it is handed
        // to the pager along with the stored page index.
        if (share) {
            photo_ViewPager.setImageUrl(item.sharItem.listpic, item.sharItem.picSelected, item.isFree() || item.isMine());//当前显示的项
        } else {
            photo_ViewPager.setImageUrl(item.listpic, item.picSelected, item.isFree() || item.isMine());//当前显示的项
        }

        // Payment row hidden by default. The own posts show it with reallyMoney() when money is
        // positive. For someone else's paid post the lock icon shows: prepaid 0 uses img_unlock
        // and becomes a child click, and any other value uses img_locked with no click.
        helper.setGone(R.id.llme, false);
        if (item.isMine()) {
            helper.setGone(R.id.imgUnlock, false);
            if (item.money > 0) {
                helper.setGone(R.id.llme, true);
                helper.setText(R.id.tvSelfPay, mContext.getString(R.string.need_pay, item.reallyMoney() + ""));
            }
        } else {
            if (item.money != 0) {
                helper.setGone(R.id.imgUnlock, true);
                if (item.prepaid == 0) {
                    helper.setImageResource(R.id.imgUnlock, R.drawable.img_unlock);
                    helper.addOnClickListener(R.id.imgUnlock);
                } else {
                    helper.setImageResource(R.id.imgUnlock, R.drawable.img_locked);
                }
            } else {
                helper.setGone(R.id.imgUnlock, false);
            }
        }
    }

    /**
     * The address row shows only for a non-empty address, and the address text is registered as a
     * child click.
     */
    private void setAddrData(BaseViewHolder helper, TimeLineBean item) {
        if (!TextUtils.isEmpty(item.address)) {
            helper.setGone(R.id.llAddr, true);
            helper.setText(R.id.tv_addr, item.address);
            helper.addOnClickListener(R.id.tv_addr);
        } else {
            helper.setGone(R.id.llAddr, false);
        }
    }

    /**
     * Shared by text, image and video entries. When content is empty, both it and its toggle are
     * hidden; otherwise emoji spans are applied and the collapse rules from checkShowMore are used
     * with item.contentMaxLine.
     */
    private void setTextDate(BaseViewHolder helper, final TimeLineBean item, final boolean share) {
        setAddrData(helper, item);
        TextView tvContent = helper.getView(R.id.content);
        if (TextUtils.isEmpty(item.content)) {
            tvContent.setVisibility(View.GONE);
            helper.getView(R.id.show_all).setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            EmojiUtil.setSpanText(item.content, tvContent);
            checkShowMore(tvContent, helper.getView(R.id.show_all), item.contentMaxLine, item);
        }

        // Holds the raw screen coordinates of the last ACTION_DOWN. The long-click handler passes
        // this same array to the listener, so it reports where the press began. Returning false
        // lets normal touch handling and the long press go on.
        final int[] position2 = new int[2];
        tvContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    position2[0] = (int) event.getRawX();
                    position2[1] = (int) event.getRawY();
                }
                return false;
            }
        });

        helper.addOnLongClickListener(R.id.content);
        // The view is highlighted and tagged with its own id mapped to true before the listener is
        // called. Returning true consumes the press, so no click follows.
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(ThemeResourceHelper.getInstance(mContext).getColorByAttr(R.attr.userinfo_sharelayout, R.color.userinfo_share));
                v.setTag(v.getId(), true);
                if (myEventListener != null) {
                    myEventListener.onLongClickText(tvContent, item, null, item.content, position2);
                }
                return true;
            }
        });

        // For a non-forwarded entry with an empty id that is not isSend, the method stops here and
        // skips the visibility changes below. Otherwise loop_data_layout is hidden, which image
        // and video binders then reverse.
        helper.setGone(R.id.share_content, false);
        if (!share) {
            if (TextUtils.isEmpty(item.id)) {
                if (!item.isSend) {
                    return;
                }
            }
            helper.setGone(R.id.ll_forward_delete, false);
            helper.setBackgroundColor(R.id.loop_data_layout, mContext.getResources().getColor(R.color.friend_loop_bg_nor));
            helper.setGone(R.id.loop_data_layout, false);
        } else {
            // The deleted-original notice shows when sharItem is null or has no uid. Otherwise the
            // text "@nickname:content" is built.
            LinearLayout share_data = helper.getView(R.id.loop_data_layout);
            share_data.setBackgroundColor(mContext.getResources().getColor(R.color.friend_loop_bg_nor));
            helper.setGone(R.id.ll_forward_delete, false);
            if (share) {
                if (item.sharItem == null) {
                    helper.setGone(R.id.ll_forward_delete, true);//被删除的转发圈子  只显示原内容被删除
                } else if (TextUtils.isEmpty(item.sharItem.uid)) {
                    helper.setGone(R.id.share_content, false);
                    helper.setGone(R.id.ll_forward_delete, true);//被删除的转发圈子  只显示原内容被删除
                } else {
                    share_data.setBackgroundColor(mContext.getResources().getColor(R.color.userinfo_share));
                    TextView share_content = (TextView) helper.getView(R.id.share_content);
                    String name = "@" + item.sharItem.nickname;
                    int end = name.length();
                    // Null content is replaced with "" so the span lengths below stay valid and
                    // the word "null" is not appended by string concatenation.
                    if (item.sharItem.content == null)
                        item.sharItem.content = "";
                    SpannableStringBuilder builder = new SpannableStringBuilder(EmojiUtil.getExpressionString(mContext, name + ":" + item.sharItem.content, ""));
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            widget.setEnabled(false);
                            intentUserInfo2(item.sharItem.uid, item.sharItem.nickname, item.sharItem.headsmall);
                            widget.setEnabled(true);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Draws the name in nameColor with no underline and no background,
                            // replacing the default link style.
                            ds.setColor(mContext.getResources().getColor(nameColor));
                            ds.setUnderlineText(false);
                            ds.bgColor = 0;
                        }
                    };
                    // Offsets are taken from the raw string. For "@Ann" (end 4) and content "hi",
                    // the text is "@Ann:hi": the clickable name covers [0,5) including the colon,
                    // and the content colour covers [5,7).
                    builder.setSpan(clickableSpan, 0, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(contentColor)), end + 1, end + item.sharItem.content.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    share_content.setText(builder);
                    share_content.setVisibility(View.VISIBLE);
                    // Runs after setText, so URL detection works on the finished text that already
                    // holds the name span.
                    setUrlLink(share_content);
                    // A transparent highlight keeps a tapped span from flashing the selection
                    // colour.
                    share_content.setHighlightColor(mContext.getResources().getColor(R.color.transparent));

                    // The original post's text uses its own stored line state and its own
                    // share_show_all toggle.
                    checkShowMore(share_content, helper.getView(R.id.share_show_all), item.sharItem.contentMaxLine, item);
                }
            }
        }
    }

    /**
     * Finds http, https or ftp links and www-prefixed hosts in a copy of the text, then puts a
     * MyURLSpan over each match in a builder made from the current text, so existing spans such as
     * the name link are kept.
     */
    private void setUrlLink(TextView share_content) {
        final SpannableString ss = new SpannableString(share_content.getText());
        final String regex = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        // The empty scheme prefix leaves each link's URL exactly as matched.
        Linkify.addLinks(ss, Pattern.compile(regex, Pattern.CASE_INSENSITIVE), "");
        URLSpan[] urlSpans = ss.getSpans(0, share_content.getText().length(), URLSpan.class);
        if (urlSpans != null && urlSpans.length >= 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(share_content.getText());
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, ss.getSpanStart(urlSpan), ss.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            share_content.setText(style);
            share_content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // LinkMovementMethod is set even when no URL is found, because the @name ClickableSpan
            // needs it to receive taps.
            share_content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * 检查朋友圈 是否要显示更多
     *
     * @param share_content 内容
     * @param show_all      展开
     * @param line          行数
     */
    private void checkShowMore(final TextView share_content, final TextView show_all, int line, final TimeLineBean item) {
        // A stored 0 (never toggled) or 6 means collapsed, while Integer.MAX_VALUE, written by an
        // expand tap, shows everything.
        if (line == 0 || line == CONTENT_MAX_LINE) {
            share_content.setMaxLines(CONTENT_MAX_LINE);
        } else {
            share_content.setMaxLines(Integer.MAX_VALUE);
        }
        // Line count is only known after layout, so the check is posted. The toggle appears only
        // when the text exceeds 6 lines, and its label follows the current maxLines.
        share_content.post(new Runnable() {
            @Override
            public void run() {
                if (share_content.getLineCount() > CONTENT_MAX_LINE) {
                    show_all.setVisibility(View.VISIBLE);
                    if (share_content.getMaxLines() == CONTENT_MAX_LINE) {
                        show_all.setText(mContext.getString(R.string.unfold));
                    } else {
                        show_all.setText(mContext.getString(R.string.pack_up));
                    }
                } else {
                    show_all.setVisibility(View.GONE);
                }
            }
        });

        // True only for the original post's toggle inside a forwarded entry. This way the
        // forwarder's own text writes item.contentMaxLine and the original's text writes
        // sharItem.contentMaxLine.
        final boolean share = "17".equals(item.mtype) && show_all.getId() == R.id.share_show_all;
        show_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored value between 6 and Integer.MAX_VALUE.
                // notifyDataSetChanged then rebinds, so maxLines is reapplied from the bean by the
                // code above.
                if (share_content.getMaxLines() != CONTENT_MAX_LINE) {
                    show_all.setText(mContext.getString(R.string.unfold));
                    if (share) {
                        item.sharItem.contentMaxLine = CONTENT_MAX_LINE;
                    } else {
                        item.contentMaxLine = CONTENT_MAX_LINE;
                    }
                } else {
                    show_all.setText(mContext.getString(R.string.pack_up));
                    if (share) {
                        item.sharItem.contentMaxLine = Integer.MAX_VALUE;
                    } else {
                        item.contentMaxLine = Integer.MAX_VALUE;
                    }
                }
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Comment rows are rebuilt from scratch on each bind because holders are recycled. A comment
     * reads "A reply B: text" when frid is set and rflag is nonzero, and "A: text" otherwise.
     */
    private void setCommentariesData(BaseViewHolder helper, TimeLineBean item) {
        LinearLayout revert_layout = helper.getView(R.id.revert_layout);
        if (item.replylist == null || item.replylist.size() == 0) {
            revert_layout.setVisibility(View.GONE);
        } else {
            if (item.replylist.size() == 0)
                return;
            revert_layout.setVisibility(View.VISIBLE);
            revert_layout.removeAllViews();
            for (int i = 0; i < item.replylist.size(); i++) {
                final CommentUser user = item.replylist.get(i);
                String replyContext = "";
                if (user.frid != null && user.rflag != 0) {
                    replyContext = user.nickname + mContext.getResources().getString(R.string.reply) + user.fnickname + ": " + user.content;
                } else {
                    replyContext = user.nickname + ": " + user.content;
                }

                // Tapping the "nikename" span opens the commenter and "fnikename" opens the
                // replied-to user, though the commenter's avatar is passed for both. Both go
                // through intentUserInfo, which acts only when the id matches the signed-in user.
                SpanTest spanTest = new SpanTest();
                spanTest.setSpanInterfaceTest(new TextSpanTest(new ClickInterface() {
                    @Override
                    public void getClick(Boolean b, String flag) {
                        if (b) {

                            switch (flag) {
                                case "nikename":
                                    intentUserInfo(user.uid, user.nickname, user.headsmall);
                                    break;
                                case "fnikename":
                                    intentUserInfo(user.fid, user.fnickname, user.headsmall);
                                    break;
                                case "content":
                                    break;
                            }
                        }
                    }
                }));
                SpannableStringBuilder builder = spanTest.getSpannableByList(SpanUtils.getAtSpanList(user, true, mContext), replyContext, mContext);
                TextView textSpan = getTextSpan(helper, replyContext, false, user, item);
                textSpan.setText(builder);
                // The text set last, with emoji styling applied over the span builder, is what the
                // row shows.
                textSpan.setText(EmojiUtil.getStyleSpannable(builder, textSpan));
                revert_layout.addView(textSpan);
            }
        }
    }

    /**
     * Wraps the comment in a TextView made by TextData. A tap on the viewer's own comment shows a
     * toast; any other tap asks the listener to reply with the holder's current layout position.
     */
    @NonNull
    private TextView getTextSpan(BaseViewHolder helper, final String replyContext, Boolean share, final CommentUser user, final TimeLineBean item) {
        final String fid = user.id;
        final String itemId = item.id + "";
        final String fromUid = user.uid;
        final String fromName = user.uid;
        final LinearLayout item_linearlayout = helper.getView(R.id.item_linearlayout);
        TextData textData = new TextData(mContext, new TextData.TextClickListener() {
            @Override
            public void getClick(Boolean b) {
                if (b) {
                    int[] position = new int[2];
                    item_linearlayout.getLocationOnScreen(position);//评论布局
                    if (user.uid.equals(ResearchCommon.getUserId(mContext))) {
                        ToastUtils.showLong(mContext, mContext.getString(R.string.can_not_reply_self));
                    } else {
                        if (myEventListener != null) {
                            myEventListener.onViewClick(item, user, helper.getLayoutPosition());
                        }
                    }
                }
            }

            @Override
            public void getOnLong(Boolean b, View tv_content, int[] position) {
                // Long press highlights the row, tags it with its id mapped to true, and hands the
                // listener the full reply text and the position supplied by TextData.
                tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.userinfo_share));
                tv_content.setTag(tv_content.getId(), true);
                if (myEventListener != null) {
                    myEventListener.onLongClickText(tv_content, item, user, replyContext, position);
                }
            }

            @Override
            public void getOnEvent(Boolean b, int[] position) {

            }
        });
        return textData.getTextView();
    }

    /**
     * Praises are rebuilt on each bind. With none, the not-praised icon shows and the row stays
     * empty; otherwise the icon follows ispraise.
     */
    private void setPraiseData(BaseViewHolder helper, final TimeLineBean item) {
        final LinearLayout praised_layout = helper.getView(R.id.praised_layout);
        praised_layout.removeAllViews();
        if (item.praiselist == null || item.praiselist.size() == 0) {
            helper.setImageDrawable(R.id.give_praise, mContext.getResources().getDrawable(R.drawable.friends_give_praised));
        } else {
            if (item.ispraise != 0) {
                helper.setImageResource(R.id.give_praise, R.drawable.friends_praised);
            } else {
                helper.setImageResource(R.id.give_praise, R.drawable.friends_give_praised);
            }
            // The five characters "imag " are a placeholder that the ImageSpan covers, and end
            // marks the end of the last praiser's name. For last praiser "Bo" and 3 praises the
            // text is "imag Bo 3+": the name link covers [5,7) and the count colour [7,10). With a
            // single praise the count span is empty.
            String namePraised = "imag " + item.praiselist.get(item.praiselist.size() - 1).nickname;
            int end = namePraised.length();
            if (item.praiselist.size() != 1) {
                namePraised = namePraised + " " + item.praiselist.size() + "+";
            }
            // The icon is scaled to a 16dp square, e.g. a 48px source at density 2 gets a factor
            // of 32/48, about 0.67, and the result is cached in praised.
            if (praised == null) {
                Bitmap bittuu = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.friends_praised);
                int bitmapWidth = bittuu.getWidth();
                int bitmapHeight = bittuu.getHeight();
                int newWidth = FeatureFunction.dip2px(mContext, 16);
                int newHeight = FeatureFunction.dip2px(mContext, 16);
                float scaleWidth = ((float) newWidth) / bitmapWidth;
                float scaleHeight = ((float) newHeight) / bitmapHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 得到新的图片
                praised = Bitmap.createBitmap(bittuu, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            }

            TextView praised_tv = new TextView(mContext);
            praised_tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            praised_tv.setTextSize(16);
            praised_tv.setPadding(0, 3, 0, 3);
            praised_tv.setGravity(Gravity.CENTER_VERTICAL);
            SpannableStringBuilder builder = new SpannableStringBuilder(namePraised);
            ImageSpan imageSpan = new ImageSpan(mContext, praised);
            builder.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The name link opens the praise list unless the last praiser is the signed-in user,
            // while the row click below opens it in every case.
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CommentUser praiseUser = item.praiselist.get(item.praiselist.size() - 1);
                    if (mUserID == null || !mUserID.equals(praiseUser.uid)) {
                        Intent intent = new Intent(mContext, PraiseActivity.class);
                        intent.putExtra("LoopItem", item);
                        intent.putExtra("pos", item);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(nameColor));
                    ds.setUnderlineText(false);
                    ds.bgColor = 0;
                }
            };
            builder.setSpan(clickableSpan, 5, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(contentColor)), end, namePraised.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            praised_tv.setText(builder);
            praised_tv.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
            praised_tv.setMovementMethod(LinkMovementMethod.getInstance());

            praised_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PraiseActivity.class);
                    intent.putExtra("LoopItem", item);
                    mContext.startActivity(intent);
                }
            });
            praised_layout.addView(praised_tv);
        }
    }

    private void setHeadInfo(BaseViewHolder helper, TimeLineBean item) {
        // createtime is in seconds; multiplying by the long 1000L avoids int overflow when
        // converting to milliseconds.
        String time = DateUtils.getTimestampStringForLoop(item.createtime * 1000L);
        // The name shows the remark first, then the nickname, then an empty string.
        if (TextUtils.isEmpty(item.remark)) {
            if (TextUtils.isEmpty(item.nickname)) {
                helper.setText(R.id.name_tv, "");
            } else {
                helper.setText(R.id.name_tv, item.nickname);
            }
        } else {
            helper.setText(R.id.name_tv, item.remark);
        }
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.head_iv), item.headsmall, R.mipmap.default_user);
        helper.setText(R.id.time_tv, time);
        // Delete shows only on the viewer's own posts outside TYPE_OTHER lists. item.uid must not
        // be null here.
        if (item.uid.equals(mUserID) && mType != TYPE_OTHER) {
            helper.setGone(R.id.del_item, true);//删除
            helper.addOnClickListener(R.id.del_item);
        } else {
            helper.setGone(R.id.del_item, false);//删除
        }
    }

    /**
     * Acts only when the target is the signed-in user. The profile comes from the local UserTable,
     * or from a Login built from the values passed in when it is not found.
     */
    private void intentUserInfo(String userId, String name, String avatar) {
        if (!TextUtils.isEmpty(mUserID)) {
            if (mUserID.equals(userId)) {
                Login user = new UserTable(AbsTable.DBType.Readable).query(userId);
                if (user == null) {
                    user = new Login();
                    user.uid = userId;
                    user.nickname = name;
                    user.headsmall = avatar;
                }

                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                intent.putExtra("user", user);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Acts only for users other than the viewer. A user found locally opens their timeline with
     * isLogin 0 and their uid; an unknown user opens the profile screen with a Login built from
     * the values passed in.
     */
    private void intentUserInfo2(String userId, String name, String avatar) {
        if (!TextUtils.isEmpty(mUserID)) {
            if (!mUserID.equals(userId)) {//判断是否是登入者的朋友圈
                Login user = new UserTable(AbsTable.DBType.Readable).query(userId);
                if (user == null) {
                    user = new Login();
                    user.uid = userId;
                    user.nickname = name;
                    user.headsmall = avatar;
                    Intent intent = new Intent(mContext, UserDetailsActivity.class);
                    intent.putExtra("user", user);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TimeLineActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("isLogin", 0);
                    intent.putExtra("uid", user.uid);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    public void setMyEventListener(MyEventListener myEventListener) {
        this.myEventListener = myEventListener;
    }

    public void releaseAdapter() {

    }

    /**
     * Callbacks the host supplies for actions this adapter does not handle. In onLongClickText,
     * user is null for post text and set for comments.
     */
    public interface MyEventListener {
        void onLongClickText(View view, TimeLineBean item, CommentUser user, String content, int[] position);

        void onShowImgClick(TimeLineBean item);

        void onViewClick(TimeLineBean item, CommentUser user, int position);
    }
}
