/*
 * Feeds a ListView with one row per file, showing its name, last-modified time, readable size and
 * an icon chosen by the category title passed to the constructor. getView reuses recycled rows
 * through ViewHolder and, for each row, decodes a downscaled bitmap via getSmallBitmap and
 * calculateInSampleSize, but shows it only for the photo category. Videos go to a thumbnail loader
 * and the other categories get a fixed drawable. The selected position is stored for the hosting
 * activity and does not affect drawing. The size-limited decode, video-frame and URL helpers are
 * not called from getView.
 */
package app.raldelin.io.sendfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.raldelin.io.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 显示某种分类文件的adapter
 */
public class ShowFileAdapter extends BaseAdapter {
    //   数据源
    List<File> myList = new ArrayList<File>();
    /**
     * Last position set by the hosting activity; getView never reads it, so changing it redraws
     * nothing.
     */
    private int selectedPosition;

    private Context mContext;
    private final LayoutInflater mInflater;
    private String mTitleName;

    /**
     * A null file list or title keeps the defaults, an empty list (zero rows) and a null title; a
     * null title makes the switch in getView throw NullPointerException once a row is drawn.
     */
    public ShowFileAdapter(Context context, List<File> fileList, String titleName) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (context != null) {
            mContext = context;
        }
        if (fileList != null) {
            myList = fileList;
        }
        if (titleName != null) {
            mTitleName = titleName;
        }
        myVideoThumbLoader = new MyVideoThumbLoader();
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the ListView offers no recycled view; otherwise the holder
        // saved in the tag gives the child views without another lookup.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_send_file_show, null);
            holder = new ViewHolder();
            holder.mFileName = convertView.findViewById(R.id.file_name);
            holder.mFileTime = convertView.findViewById(R.id.file_time);
            holder.mFileSize = convertView.findViewById(R.id.file_size);
            holder.mFileImg = convertView.findViewById(R.id.file_img);
            holder.mRlItemFile = convertView.findViewById(R.id.rl_item_file);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = myList.get(position);
        holder.mFileName.setText(file.getName());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        cal.setTimeInMillis(time);
        holder.mFileTime.setText("" + formatter.format(cal.getTime()));
        String filePath = file.getAbsolutePath();
        Log.e("FileAda", "filePath:" + filePath);
        holder.mFileSize.setText(convertFileSize(file.length()));
        try {
            // Every row decodes its file as an image, whatever the category; the result lands in
            // the shared field filePathPhoto and is shown only in the photo case.
            filePathPhoto = getSmallBitmap(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A title not listed here leaves the icon as it was, so a recycled row keeps the previous
        // file's image.
        switch (mTitleName) {
            case "photo":
                holder.mFileImg.setImageBitmap(filePathPhoto);
                break;
            case "music":
                Drawable music_drawable = mContext.getResources().getDrawable(R.drawable.music_img);
                holder.mFileImg.setImageDrawable(music_drawable);
                break;
            case "video":
                String fileName = file.getPath();
                holder.mFileImg.setTag(fileName);
                myVideoThumbLoader.showThumbByAsynctack(fileName, holder.mFileImg);
                break;
            case "zip":
                Drawable z_drawable = mContext.getResources().getDrawable(R.drawable.zip_img);
                holder.mFileImg.setImageDrawable(z_drawable);
                break;
            case "document":
                Drawable d_drawable = mContext.getResources().getDrawable(R.drawable.txt_img);
                holder.mFileImg.setImageDrawable(d_drawable);
                break;
            case "apk":
                Drawable a_drawable = mContext.getResources().getDrawable(R.drawable.apk_img);
                holder.mFileImg.setImageDrawable(a_drawable);
                break;
            case "allfile":
                Drawable al_drawable = mContext.getResources().getDrawable(R.drawable.all_img);
                holder.mFileImg.setImageDrawable(al_drawable);
                break;
        }
        return convertView;
    }

    /**
     * Uses binary units: 1536 bytes gives 1536/1024 = 1.5, shown as "1.5 KB"; 157286400 bytes
     * gives 150.0 MB, which is over 100 and so prints without decimals as "150 MB"; below 1024 it
     * prints whole bytes such as "512 B". The decimal mark follows the default locale.
     */
    public String convertFileSize(long size) {
        String formatString;
        if (size >= 1024 * 1024 * 1024) {
            float kbsize = size / (1024f * 1024f * 1024f);
            formatString = "%.1f GB";
            return String.format(formatString, kbsize);
        } else if (size >= 1024 * 1024) {
            float kbsize = size / (1024f * 1024f);
            formatString = kbsize > 100 ? "%.0f MB" : "%.1f MB";
            return String.format(formatString, kbsize);
        } else if (size >= 1024) {
            float kbsize = size / 1024f;
            formatString = kbsize > 100 ? "%.0f KB" : "%.1f KB";
            return String.format(formatString, kbsize);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Decodes only the bounds first, then raises the shift i until both dimensions shifted right
     * by i fit the limits, and decodes once with inSampleSize 2^i. Example: 4000×3000 into
     * 1000×1000 fails at i=0 and i=1 and passes at i=2 (1000×750), so it decodes with inSampleSize
     * 4. Any exception, a missing file included, returns null instead of throwing.
     */
    public static Bitmap revitionImageSize(String path, int width, int height)
            throws IOException {
        try {
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int i = 0;
            Bitmap bitmap = null;
            while (true) {
                if ((options.outWidth >> i <= width)
                        && (options.outHeight >> i <= height)) {
                    in = new BufferedInputStream(new FileInputStream(new File(
                            path)));
                    options.inSampleSize = (int) Math.pow(2.0D, i);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    return bitmap;
                }
                i += 1;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the frame that getFrameAtTime() picks when given no time, or null when the source
     * can't be read; the retriever is released in finally on both paths.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        //      创建MediaMetadataRetriever对象
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
//          根据文件路径获取缩略图
            retriever.setDataSource(filePath);
//          获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
//              释放资源
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 计算图片缩放大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Takes the smaller of the two rounded ratios. Example: 3000 wide and 2000 high against
        // 400×800 gives widthRatio round(7.5)=8 and heightRatio round(2.5)=3, so 3. Images already
        // within both limits keep 1. The decoder rounds values that are not powers of two down, so
        // 3 decodes at half size.
        int heightRatio = 0;
        int widthRatio = 0;
        int inSampleSize = 1;
        // 原图片的高、宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            heightRatio = Math.round((float) height / (float) reqHeight);
            widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap filePathPhoto;
    private Bitmap filePathVideo;

    /**
     * 根据路径获取图片并压缩，返回bitmap用于显示
     */
    private static Bitmap getSmallBitmap(String filePath) {

        // Two passes on the same options: the bounds-only decode fills outWidth and outHeight
        // without allocating pixels, which calculateInSampleSize needs, and inJustDecodeBounds
        // must then be false or the second call would also return no bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 400, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Child views of one row, stored in the row's tag so a recycled row skips the lookups.
     */
    static class ViewHolder {
        RelativeLayout mRlItemFile;
        TextView mFileName;
        TextView mFileTime;
        TextView mFileSize;
        ImageView mFileImg;
    }

    /**
     * 将网络图片转为bitmap用于显示
     */
    public static Bitmap getBitMBitmap(String URL) {
        // Blocking download and decode of the image at the given address; an IOException is
        // printed and gives null, as does content BitmapFactory can't decode.
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(URL);
            URLConnection conn = myFileUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private MyVideoThumbLoader myVideoThumbLoader;

    /**
     * Only stores the value; the activity compares it with a tapped position to detect a repeat
     * tap.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
