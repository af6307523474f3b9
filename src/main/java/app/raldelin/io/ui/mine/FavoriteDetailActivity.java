/*
 * Shows one favorite, passed in the "entity" extra: author, relative time, and a body chosen by
 * its typefile. Tapping a picture, video or file opens the matching viewer. The delete text in the
 * title asks for confirmation, then deletes the favorite through MineModel. On success it notifies
 * the favorites list with the item and the search page with the "tag" position, then closes. mItem
 * is read once in onCreate and is used by both the display and the delete paths.
 */
package app.raldelin.io.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.FileLoadActivity;
import app.raldelin.io.R;
import app.raldelin.io.ShowImageActivity;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.dialog.ShowSingleVideoActivity;
import app.raldelin.io.entity.FavoriteItem;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MovingContent;
import app.raldelin.io.entity.MovingFile;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.MovingVideo;
import app.raldelin.io.entity.MovingVoice;
import app.raldelin.io.entity.Video;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.module.MineModel;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.image.ImgLoadUtils;
import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;

import java.util.Date;

/**
 * 一条收藏的详情 (extra entity, tag 为它在列表中的位置): 文字、图片、视频、文件、语音时长。
 * 点图片/视频/文件打开查看; 右上角删除, 成功后通知收藏列表 (80005) 和收藏搜索页 (80006)
 */
public class FavoriteDetailActivity extends BaseActivity {

    /**
     * Read from the "entity" extra at the start of onCreate. delete sends its id to the server and
     * the object itself to the list page.
     */
    private FavoriteItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_detail);
        showBack(true);
        setTitleText(R.string.my_favorite);
        TextView right = getTitleRightText();
        right.setText(R.string.delete);
        right.setOnClickListener(this);

        mItem = (FavoriteItem) getIntent().getSerializableExtra("entity");
        // The time line below treats createtime as seconds. Multiplying by 1000L gives
        // milliseconds and keeps the arithmetic in long.
        ImgLoadUtils.loadDefaleId(mContext, (ImageView) findViewById(R.id.img_head), mItem.headsmall, R.drawable.contact_default_header);
        ((TextView) findViewById(R.id.tv_name)).setText(mItem.nickname);
        ((TextView) findViewById(R.id.tv_time)).setText(FeatureFunction.calculaterReleasedTime(mContext,
                new Date(mItem.createtime * 1000L), mItem.createtime * 1000L, 0L));
        TextView text = findViewById(R.id.tv_text);
        ImageView pic = findViewById(R.id.img_pic);
        // Type 1 is text, 2 and 8 are pictures, 3 is voice, 9 is video and 13 is a file. Any other
        // type shows only the header. Each body is parsed from the content string, and nothing is
        // shown when parsing gives null.
        switch (mItem.typefile) {
            case 1:
                MovingContent content = MovingContent.getInfo(mItem.content);
                if (content != null) {
                    // Tokens matching "emoji_" plus up to three digits are turned into emoji
                    // images.
                    text.setText(EmojiUtil.getExpressionString(mContext, content.content, "emoji_[\\d]{0,3}"));
                }
                break;
            case 2:
            case 8:
                final MovingPic movingPic = MovingPic.getInfo(mItem.content);
                if (movingPic != null) {
                    // The thumbnail shows the small URL. The viewer gets the large URL, falling
                    // back to the small one when the large one is empty.
                    showPic(pic, movingPic.urlsmall, new Intent(mContext, ShowImageActivity.class)
                            .putExtra("imageurl", TextUtils.isEmpty(movingPic.urllarge) ? movingPic.urlsmall : movingPic.urllarge));
                }
                break;
            case 3:
                MovingVoice voice = MovingVoice.getInfo(mItem.content);
                if (voice != null) {
                    // Shows the duration followed by a double-quote sign, so 12 is shown as 12".
                    text.setText(voice.time + "\"");
                }
                break;
            case 9:
                MovingVideo video = MovingVideo.getInfo(mItem.content);
                if (video != null) {
                    // Seconds become minutes:seconds with two-digit seconds, so 125 is shown as
                    // 2:05.
                    text.setText(video.videoTime / 60 + ":" + String.format("%02d", video.videoTime % 60));
                    showPic(pic, video.videoThumbUrl, new Intent(mContext, ShowSingleVideoActivity.class)
                            .putExtra("video", new Video(video.videoTime, video.videoUrl, video.videoThumbUrl)));
                }
                break;
            case 13:
                final MovingFile file = MovingFile.getInfo(mItem.content);
                if (file != null) {
                    text.setText(file.filename + "  " + (file.filesize == null ? "" : file.filesize));
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A MessageInfo is built from the file fields so FileLoadActivity can
                            // open it like a chat file, with the favorite id as the message id.
                            MessageInfo message = new MessageInfo();
                            message.id = String.valueOf(mItem.id);
                            message.fileUrl = file.filepath;
                            message.fileName = file.filename;
                            message.fileSize = file.filesize;
                            message.fileType = file.fileType;
                            startActivity(new Intent(mContext, FileLoadActivity.class).putExtra("message", message));
                        }
                    });
                }
                break;
        }
    }

    private void showPic(ImageView pic, String url, final Intent open) {
        // The picture view is made visible only for types that have a picture.
        pic.setVisibility(View.VISIBLE);
        ImgLoadUtils.loadDefaleId(mContext, pic, url, R.drawable.image_progresstext);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(open);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The delete text is the only view this class registers with this listener, so every click
        // here asks to delete.
        new Confirm_Dia(mContext, getString(R.string.sure_delete)).setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                delete();
            }

            @Override
            public void onCancle() {
            }
        }).show();
    }

    private void delete() {
        showProgressDialogNoTextNoCancel();
        new MineModel().delFavorite(String.valueOf(mItem.id), new MyObserve<HttpResultBean>() {
            @Override
            public void onResult(HttpResultBean result) {
                hideProgressNoTextDialog();
                if (result.getState() != null && result.getState().getCode() == 0) {
                    ToastUtils.showShort(mContext, getString(R.string.del_fav_success));
                    // 80005 carries the removed item. 80006 carries the list position from the
                    // "tag" extra, or -1 when it is absent.
                    RxBus.getDefault().send(80005, mItem);
                    RxBus.getDefault().send(80006, getIntent().getIntExtra("tag", -1));
                    finish();
                } else {
                    // Shows the server message when a state is present, and a generic failure text
                    // otherwise. The page stays open.
                    ToastUtils.showShort(mContext, result.getState() == null ? getString(R.string.delete_friend_failed) : result.getState().getMsg());
                }
            }
        }, bindToLifecycle());
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
