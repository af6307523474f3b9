/*
 * Represents an image chat message of type 2 or 8 and binds it to a chat list row. It is built
 * three ways: for a new outgoing message, from a database cursor, or from received server JSON.
 * The last two pass JSON text through parseJsonData to fill the URL and size fields, while the
 * local file path travels in the "extras" column. convertItem is the row entry point: it sends
 * type 8 to convertGif, received burn messages to the burn handler, and otherwise sizes the view
 * from the local file or the stored dimensions before loading the picture. Both row paths end by
 * wiring the tap and long-press handlers.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.R;
import app.raldelin.io.ShowImageActivity;
import app.raldelin.io.adapter.chat.ChatMessageManager;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.entity.MorePicture;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchParameters;

import com.app.base.image.ImgLoadUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageMessage extends BaseChatFileMsg {

    //图片缩略图链接
    private String imgUrlS = "";
    //图片原图链接
    private String imgUrlL = "";
    /**
     * Pixel size from the "width" and "height" JSON keys. Both stay 0 when parsing fails before
     * reaching them, and convertGif then falls back to 100 dp.
     */
    private int imgWidth;
    private int imgHeight;

    /**
     * Constructor for a new outgoing message. The type defaults to 2, and MessageFactory sets it
     * to 8 afterwards where needed.
     */
    public ImageMessage(int tag, ChatUserBean fromUser, ChatUserBean toUser) {
        super(tag, fromUser, toUser);
        setMsgType(2);
    }

    /**
     * Rebuilds a stored message. The "extras" column holds the local file path, which is also
     * copied into extras, and the content holds the JSON text that parseJsonData reads. This
     * mirrors what initContentValues writes.
     */
    public ImageMessage(Cursor cs) {
        super(cs);
        setLocalPath(cs.getString(cs.getColumnIndex("extras")));
        setExtras(getLocalPath());
        parseJsonData(getContent());
    }

    /**
     * Builds a received message from server JSON whose "image" member is an object with the URL
     * and size keys. A missing or non-object member is swallowed, leaving the URLs empty and the
     * sizes 0. Send state 1 and read time 30 are set either way.
     */
    public ImageMessage(JsonObject jsonObject) {
        super(jsonObject);
        try {
            setSendState(1);
            JsonObject imgJson = jsonObject.get("image").getAsJsonObject();
            parseJsonData(imgJson.toString());
        } catch (Exception e) {
        }
        setReadTime(30);
    }

    public String getImgUrlS() {
        return imgUrlS;
    }

    public void setImgUrlS(String imgUrlS) {
        this.imgUrlS = imgUrlS;
    }

    public String getImgUrlL() {
        return imgUrlL;
    }

    public void setImgUrlL(String imgUrlL) {
        this.imgUrlL = imgUrlL;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * Reads the four keys in order, so a failure keeps the values already read and leaves the rest
     * unchanged. The raw string becomes the content in both outcomes, so it is still saved and
     * resent even when it is not valid JSON.
     */
    @Override
    public void parseJsonData(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            imgUrlS = json.getString("urlsmall");
            imgUrlL = json.getString("urllarge");
            imgWidth = json.getInt("width");
            imgHeight = json.getInt("height");
            setContent(jsonStr);
        } catch (Exception e) {
            setContent(jsonStr);
            Log.e("parseJson->ImgMsg", "jsonStr:" + jsonStr);
            Log.e("parseJson->ImgMsg", e.getMessage());
        }
    }

    /**
     * Picks the row layout type. Type 8 gives 16 when received and 17 when sent; any other type
     * gives 14 when received and 15 when sent.
     */
    @Override
    public int getItemType() {
        if (getMsgType() == 8) {
            if (isRecv()) {
                return 16;
            } else {
                return 17;
            }
        } else {
            if (isRecv()) {
                return 14;
            }
            return 15;
        }
    }

    /**
     * Payload for sending the message itself: both users' fields, plus tag, chat type, message
     * type, burn level and bubble. The JSON content text goes under "image".
     */
    @Override
    public Map<String, Object> getSendData() {
        Map<String, Object> map = new HashMap<>();
        getToUser().initSendJsonData(map, false);
        getFromUser().initSendJsonData(map, true);
        map.put("tag", getTag());
        map.put("typechat", getChatType());
        map.put("typefile", getMsgType());
        map.put("burning", getLevel());
        map.put("bubble", getBubble());
        map.put("image", getContent());
        return map;
    }

    /**
     * Upload request for the picture file. The local path is sent as a single MorePicture named
     * "image" in the "pic" list, and the type is sent as text.
     */
    @Override
    public ResearchParameters getSendFileData() {
        ResearchParameters parameters = new ResearchParameters();
        parameters.add("tag", getTag());
        parameters.add("typefile", getMsgType() + "");
        List<MorePicture> morePictures = new ArrayList<>();
        morePictures.add(new MorePicture("image", getLocalPath()));
        parameters.addPicture("pic", morePictures);
        return parameters;
    }

    /**
     * Stores the JSON text and the local path in the columns that the cursor constructor reads
     * back.
     */
    @Override
    public ContentValues initContentValues(ContentValues values) {
        super.initContentValues(values);
        values.put("content", getContent());
        values.put("extras", getLocalPath());
        return values;
    }

    /**
     * Row setup for a received burn message. The view is forced to 300 px wide and shows a
     * placeholder until the picture loads. If the read state is already 2, BurnManager starts on
     * the label at once. Otherwise the first successful load sets state 2, starts BurnManager and
     * reports the message to ChatMessageManager. The state check in the callback keeps BurnManager
     * from being started twice in one bind. Sent messages get only the sizing and the placeholder.
     */
    private void handleImageMessageBurn(final ChatMsgAdapter adapter, final Context context, final BaseViewHolder helper,
                                        final ImageMessage item) {
        final ImageView imgView = ((ImageView) helper.getView(R.id.ivPicture));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        layoutParams.width = 300;
        imgView.setLayoutParams(layoutParams);
        imgView.setImageResource(R.drawable.image_progresstext_chat);
        final TextView tvBurn = (TextView) helper.getView(R.id.chat_talk_msg_destroy);
        helper.setGone(R.id.pb_sending, false);
        if (item.isRecv()) {
            tvBurn.setVisibility(View.VISIBLE);
            tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            tvBurn.setText("");
            if (item.getReadState() == 2) {
                tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(item, tvBurn, context);
            }

            // Uses the thumbnail first, and the large URL when the thumbnail is empty.
            String path = item.imgUrlS;
            if (TextUtils.isEmpty(item.imgUrlS)) {
                path = item.imgUrlL;
            }
            ImgLoadUtils.loadDefaleToTarget(context, path, R.drawable.image_progresstext_chat, new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imgView.setImageDrawable(resource);
                    if (item.getReadState() != 2) {
                        item.setReadState(2);
                        tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                        BurnManager.getInstance().startBurn(item, tvBurn, context);
                        ChatMessageManager.getIns().burnMsg(item);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imgView.setImageDrawable(errorDrawable);
                }
            });
        }
    }

    /**
     * Same steps as handleImageMessageBurn, line for line.
     */
    private void handleGifImageMessageBurn(final ChatMsgAdapter adapter, final Context context, final BaseViewHolder helper,
                                           final ImageMessage item) {
        final ImageView imgView = ((ImageView) helper.getView(R.id.ivPicture));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        layoutParams.width = 300;
        imgView.setLayoutParams(layoutParams);
        imgView.setImageResource(R.drawable.image_progresstext_chat);
        final TextView tvBurn = (TextView) helper.getView(R.id.chat_talk_msg_destroy);
        helper.setGone(R.id.pb_sending, false);
        if (item.isRecv()) {
            tvBurn.setVisibility(View.VISIBLE);
            tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            tvBurn.setText("");
            if (item.getReadState() == 2) {
                tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(item, tvBurn, context);
            }

            String path = item.imgUrlS;
            if (TextUtils.isEmpty(item.imgUrlS)) {
                path = item.imgUrlL;
            }
            ImgLoadUtils.loadDefaleToTarget(context, path, R.drawable.image_progresstext_chat, new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imgView.setImageDrawable(resource);
                    if (item.getReadState() != 2) {
                        item.setReadState(2);
                        tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                        BurnManager.getInstance().startBurn(item, tvBurn, context);
                        ChatMessageManager.getIns().burnMsg(item);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imgView.setImageDrawable(errorDrawable);
                }
            });
        }
    }

    /**
     * Sets the view to the drawable for the bubble name and returns its id. An empty name or
     * "lanse" gives the default, and any unknown name sets nothing and returns 0.
     */
    private int bubbleImage(ImageView imageView, String bubbleStr) {
        int bubbleId;
        if (TextUtils.isEmpty(bubbleStr) || "lanse".equals(bubbleStr)) {
            bubbleId = R.drawable.burned_defualt_photo;
            imageView.setImageResource(bubbleId);
            return bubbleId;
        } else if ("qingse".equals(bubbleStr)) {
            bubbleId = R.mipmap.burned_qingse;
            imageView.setImageResource(bubbleId);
            return bubbleId;
        } else if ("heise".equals(bubbleStr)) {
            bubbleId = R.mipmap.burned_heise;
            imageView.setImageResource(bubbleId);
            return bubbleId;
        } else if ("huangse".equals(bubbleStr)) {
            bubbleId = R.mipmap.burned_yellow;
            imageView.setImageResource(bubbleId);
            return bubbleId;
        } else {
            bubbleId = R.mipmap.burned_yellow;
            return 0;
        }
    }

    /**
     * The burn label starts hidden here, and only the burn handler shows it again, so a recycled
     * row never keeps a stale label.
     */
    @Override
    public void convertItem(ChatMsgAdapter adapter, Context mContext, BaseViewHolder helper, BaseChatMsg item) {
        ImageMessage imgItem = (ImageMessage) item;
        if (imgItem.getMsgType() == 8) {
            convertGif(adapter, mContext, helper, imgItem);
            return;
        }
        helper.setGone(R.id.chat_talk_msg_destroy, true);
        // Burn handling applies only to received messages with a nonzero level; sent burn messages
        // display like normal ones.
        if (imgItem.getLevel() != 0 && imgItem.isRecv()) {
            handleImageMessageBurn(adapter, mContext, helper, imgItem);
        } else {
            ImageView ivPhoto = ((ImageView) helper.getView(R.id.ivPicture));

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivPhoto.getLayoutParams();
            // A local file that still exists wins over the remote URLs, for example right after
            // sending. Its bitmap is decoded only to read its size, and a failed decode falls back
            // to 400 x 400 px.
            if (!TextUtils.isEmpty(imgItem.getLocalPath()) && new File(imgItem.getLocalPath()).exists()) {
                Bitmap tempBitmap = FeatureFunction.tryToDecodeImageFile(imgItem.getLocalPath(), 1, true);
                if (tempBitmap == null) {
                    layoutParams.height = 400;
                    layoutParams.width = 400;
                } else {
                    // getImageSize takes height, then width, and its result is read as [height,
                    // width]. resetImgSize then widens results narrower than 150 px.
                    int size[] = ResearchCommon.getImageSize(tempBitmap.getHeight(), tempBitmap.getWidth());
                    layoutParams.height = size[0];
                    layoutParams.width = size[1];
                    resetImgSize(layoutParams);
                    // The bitmap is needed only for its dimensions, so it is recycled before the
                    // loader reads the file again.
                    tempBitmap.recycle();
                }
                ivPhoto.setLayoutParams(layoutParams);
                ImgLoadUtils.loadDefaleId(mContext, ivPhoto, imgItem.getLocalPath(), R.drawable.image_progresstext_chat, R
                        .drawable.image_progresstext_error_chat);
            } else {
                // Without a local file, the size comes from the dimensions parsed from the JSON.
                int size[] = ResearchCommon.getImageSize(imgItem.imgHeight, imgItem.imgWidth);
                layoutParams.height = size[0];
                layoutParams.width = size[1];
                resetImgSize(layoutParams);
                ivPhoto.setLayoutParams(layoutParams);
                String imgObj = imgItem.imgUrlS;
                if (imgObj == null || imgObj.equals("")) {
                    imgObj = imgItem.imgUrlL;
                }
                ImgLoadUtils.loadDefaleId(mContext, ivPhoto, imgObj, R.drawable.image_progresstext_chat, R
                        .drawable.image_progresstext_error_chat);
            }
        }
        // Reached by both the burn path and the normal path, so every still image gets the tap and
        // long-press handlers.
        registerPhotoClickEvent(adapter, mContext, helper, imgItem);
    }

    /**
     * Sizes the view in dp from the stored dimensions, using 100 for any side that is 0. For
     * example, 0 x 120 becomes 100 x 120 dp before conversion to px.
     */
    public void convertGif(ChatMsgAdapter adapter, final Context mContext, final BaseViewHolder helper,
                           final ImageMessage item) {
        helper.setGone(R.id.chat_talk_msg_destroy, true);
        final ImageView imgView = (ImageView) helper.getView(R.id.ivPicture);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        int gifWidth = item.imgWidth;
        int gifHeight = item.imgHeight;
        if (gifWidth == 0) {
            gifWidth = 100;
        }
        if (gifHeight == 0) {
            gifHeight = 100;
        }
        layoutParams.width = FeatureFunction.dip2px(mContext, gifWidth);
        layoutParams.height = FeatureFunction.dip2px(mContext, gifHeight);
        imgView.setLayoutParams(layoutParams);
        // Received burn message: same label handling as the still-image path. The load listener
        // returns false in both callbacks, so Glide still puts the drawable or the error image
        // into the view itself.
        if (item.getLevel() != 0 && item.isRecv()) {
            final TextView tvBurn = (TextView) helper.getView(R.id.chat_talk_msg_destroy);
            helper.setGone(R.id.pb_sending, false);
            tvBurn.setVisibility(View.VISIBLE);
            tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            tvBurn.setText("");
            if (item.getReadState() == 2) {
                tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(item, tvBurn, mContext);
            }

            String path = item.imgUrlS;
            if (TextUtils.isEmpty(item.imgUrlS)) {
                path = item.imgUrlL;
            }
            ImgLoadUtils.loadGifId(mContext, imgView, path, R.drawable.gif_waiting, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean
                        isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                        dataSource, boolean isFirstResource) {
                    // The first successful load marks read state 2 and starts the burn. A later
                    // rebind finds state 2 and starts it in the block above instead.
                    if (item.getReadState() != 2) {
                        item.setReadState(2);
                        tvBurn.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                        BurnManager.getInstance().startBurn(item, tvBurn, mContext);
                        ChatMessageManager.getIns().burnMsg(item);
                    }
                    return false;
                }
            });
        } else {
            // Non-burn message: the local file if it still exists, otherwise the thumbnail URL
            // only.
            if (!TextUtils.isEmpty(item.getLocalPath()) && new File(item.getLocalPath()).exists()) {
                ImgLoadUtils.loadGifId(mContext, imgView, item.getLocalPath(), R.drawable.gif_waiting);
            } else {
                ImgLoadUtils.loadGifId(mContext, imgView, item.imgUrlS, R.drawable.gif_waiting);
            }
        }
        registerPhotoClickEvent(adapter, mContext, helper, item);
    }

    /**
     * A tap opens ShowImageActivity. The viewer gets the local file when it exists, else the large
     * URL, plus the message, its burn flag (nonzero level), the sender uid and the message id. A
     * long press opens the adapter's pop-up for the current position and returns true, so the tap
     * does not also fire.
     */
    private void registerPhotoClickEvent(final ChatMsgAdapter adapter, final Context mContext, final BaseViewHolder helper,
                                         final ImageMessage item) {
        helper.getView(R.id.ivPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only received items change read state; sent and burning (2) ones keep theirs.
                if (item.isRecv() && item.getReadState() != 1 && item.getReadState() != 2) {
                    item.setReadState(1);
                }
                Intent intent = new Intent(mContext, ShowImageActivity.class);
                if (!TextUtils.isEmpty(item.getLocalPath()) && new File(item.getLocalPath()).exists()) {
                    intent.putExtra("imageurl", item.getLocalPath());
                } else {
                    intent.putExtra("imageurl", item.imgUrlL);
                }
                intent.putExtra("baseMsg", item);
                intent.putExtra("isBurn", item.getLevel() == 0 ? false : true);
                intent.putExtra("fuid", item.getFromUser().getUid());
                intent.putExtra("imgCurId", item.getId());
                intent.putExtra("isIntentFrom", "potoClick");
                mContext.startActivity(intent);
            }
        });
        helper.getView(R.id.ivPicture).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapter.showVerPop(v, item, helper.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * Only views narrower than 150 px are changed. Width becomes 150, and height is 50 times the
     * integer ratio height/width (at least 1), capped at 400 when the ratio exceeds 8. For example, 100x500
     * gives ratio 5 and height 250, and 50x1000 gives ratio 20 and height 400. Width must be
     * nonzero here, or the division throws.
     */
    private void resetImgSize(FrameLayout.LayoutParams layoutParams) {
        if (layoutParams.width < 150) {
            if (layoutParams.height / layoutParams.width > 8) {
                layoutParams.height = 400;
            } else {
                layoutParams.height = Math.max(1, layoutParams.height / layoutParams.width) * 50;
            }
            layoutParams.width = 150;
        }
    }
}
