/*
 * BaseAdapter that shows each File with its name, last-modified time, readable size and an icon
 * chosen by the title string given at construction. getView reuses rows through ViewHolder and
 * shows the check mark only on selectedPosition, which the activity sets and reads. For every row
 * it decodes a downsampled bitmap with getSmallBitmap, which only the "photo" case displays. The
 * static helpers revitionImageSize and getBitMBitmap, and the instance method getVideoThumbnail,
 * each produce a bitmap on their own and do not take part in getView.
 */
package app.raldelin.io.ui.changering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.sendfile.MyVideoThumbLoader;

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

public class ShowAllMusicAdapter extends BaseAdapter {

    /**
     * The caller's list replaces this one when it is non-null, so the adapter indexes the same
     * list object the activity reads by position.
     */
    ArrayList<File> myList = new ArrayList<>();
    private final LayoutInflater mInflater;
    private String mTitleName;
    private Context mContext;
    /**
     * Holds the last decoded bitmap. It is shared by all rows and overwritten on each getView
     * call.
     */
    private Bitmap filePathPhoto;
    MyVideoThumbLoader myVideoThumbLoader;
    /**
     * A value of -1 means no row shows the check mark.
     */
    private int selectedPosition = -1;
    ArrayList<DbRingBean> localRings;

    public ShowAllMusicAdapter(Context context, ArrayList<File> myListData, String titleName, ArrayList<DbRingBean> localRings) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (context != null) {
            mContext = context;
        }
        //添加数据
        if (myListData != null) {
            myList = myListData;
        }
        // A null title leaves mTitleName null, and the switch in getView then throws
        // NullPointerException.
        if (titleName != null) {
            mTitleName = titleName;
        }
        this.localRings = localRings;
        myVideoThumbLoader = new MyVideoThumbLoader();
    }

    public int getCount() {
        return myList == null ? 0 : myList.size();
    }

    public Object getItem(int position) {
        return myList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.item_all_music_file_show, null);
            holder = new ViewHolder();
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mCheckImg = (ImageView) convertView.findViewById(R.id.img_check);
            holder.mFileTime = (TextView) convertView.findViewById(R.id.file_time);
            holder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.mFileImg = (ImageView) convertView.findViewById(R.id.file_img);
            holder.mRlItemFile = (RelativeLayout) convertView.findViewById(R.id.rl_item_file);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final File file = myList.get(position);
        holder.mFileName.setText(file.getName());
        holder.mCheckImg.setVisibility(selectedPosition==position?View.VISIBLE:View.INVISIBLE);

        // A file that doesn't exist has lastModified 0, which is shown as the epoch in the default
        // time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());
        holder.mFileTime.setText("" + sdf.format(calendar.getTime()));
        final String filePath = file.getAbsolutePath();
        Log.e("FileAda", "filePath:" + filePath);

        holder.mFileSize.setText(convertFileSize(file.length()));

        try {
            // Decoded for every row regardless of type. decodeFile returns null for files it can't
            // decode, and only the photo case uses the result.
            filePathPhoto = ShowAllMusicAdapter.getSmallBitmap(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (mTitleName) {
            case "photo":
                holder.mFileImg.setImageBitmap(filePathPhoto);
                break;
            case "music":
                holder.mFileImg.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.music_img));
                break;
            case "video":
                String path = file.getPath();
                holder.mFileImg.setTag(path);
                //key 是地址
                myVideoThumbLoader.showThumbByAsynctack(path, holder.mFileImg);

                break;
            case "zip":
                holder.mFileImg.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.zip_img));
                break;
            case "document":
                holder.mFileImg.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.txt_img));
                break;
            case "apk":
                holder.mFileImg.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.apk_img));
                break;
            case "allfile":
                holder.mFileImg.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.all_img));
                break;
            // When no case matches, a recycled row keeps whatever image it showed before.
            default:

                break;

        }

        return convertView;
    }

    /**
     * Uses 1024-based units with one decimal and drops the decimal above 100 in MB and KB. For
     * example, 1536 bytes gives "1.5 KB", 153600 bytes gives "150 KB", and 500 bytes gives "500
     * B". The decimal separator follows the default locale.
     */
    public String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

    static class ViewHolder {
        TextView mFileName;
        TextView mFileTime;
        TextView mFileSize;
        ImageView mFileImg;
        ImageView mCheckImg;
        RelativeLayout mRlItemFile;
    }

    //通过图片路径显示图片-- 图片压缩

    /**
     * 压缩图片
     * 需要两步 ：
     * 1、创建一个 BitmapFactory.Options 对象，将 inJustDecodeBounds 属性设置为 true 并解码图片。
     * 2、在这里， 它设置 inJustDecodeBounds 为 “true”，在解析位图时避免分配内存（返回为null）。
     * 它用来计算 BitmapFactory.decodeResource（） 或
     * BitmapFactory.decodeStream（） 方法的 outwidth（外部的宽） ，
     * outHeight（外部的高） 和 outMimeType（外部的 Mime 类型）。
     */
    public static Bitmap revitionImageSize(String path, int reqWidth, int reqHeight) throws IOException {
        // Finds the smallest shift i at which both bounds fit the request, then decodes with
        // inSampleSize 2^i. For example, 4000×3000 into 1000×1000 fails at i=1 (2000×1500) and
        // fits at i=2 (1000×750), so the sample size is 4. Any exception gives null rather than
        // the declared IOException.
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int i = 0;
            Bitmap bitmap = null;
            while (true) {
                if ((options.outWidth >> i <= reqWidth)
                        && (options.outHeight >> i <= reqHeight)) {
                    in = new BufferedInputStream(
                            new FileInputStream(new File(path)));
                    options.inSampleSize = (int) Math.pow(2.0D, i);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    break;
                }
                i += 1;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取视频缩略图
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // getFrameAtTime with no argument lets the retriever choose the frame. Errors leave
            // the result null, and the finally block releases the retriever in every case.
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * @param options   : 处理过的 Bitmap 参数;
     * @param reqWidth  : 目标宽度;
     * @param reqHeight : 目标高度.
     * @return : inSampleSize 值.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image 图像的原始高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Rounds each side's ratio to the request and takes the smaller one. For example,
        // 1200×3200 against 400×800 gives a height ratio of 4 and a width ratio of 3, so the
        // sample size is 3. Images within bounds keep 1, and a ratio rounding to 0 is treated by
        // BitmapFactory like 1.
        if (height > reqHeight || width > reqWidth) {

            // Rounded ratios of the raw size to the requested size
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * @param pathName  : filePath;
     * @return : 处理结果 Bitmap.
     */
    private static Bitmap getSmallBitmap(String pathName) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads bounds only. For an undecodable path, outWidth and outHeight are -1, the
        // sample size stays 1, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 400, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    //通过URL获取缩略图

    /**
     * 如果你想通过URL获取缩略图 你可以使用 BitmapFactory.decodeStream ,
     * 而不是用ThumbnailUtils.createVideoThumbnail
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            // Connects and decodes on the calling thread. MalformedURLException is an IOException
            // too, so a bad URL, like any IO failure, gives null.
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Only records the index; the check mark moves when the caller triggers notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition(){
        return this.selectedPosition;
    }

}
