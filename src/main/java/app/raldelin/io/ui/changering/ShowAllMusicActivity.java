/*
 * Lists files passed in the intent's "bundle" extra, previews an audio file on tap, and returns
 * the chosen file as the activity result. onCreate reads the file list, the title key and an
 * optional list of saved rings, then builds the title bar and the ShowAllMusicAdapter. Each tap
 * rejects files named like a saved ring, marks the row, toggles playback through the single
 * MediaPlayer field and records the position in pos. The title bar's OK text returns
 * mFileList.get(pos) with result code 1, and onDestroy stops and releases the player.
 */
package app.raldelin.io.ui.changering;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.greendao.bean.DbRingBean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class ShowAllMusicActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    private ArrayList<File> mFileList = new ArrayList<File>();
    private TextView titleRightText;
    private ListView lv_send_file;

    private ShowAllMusicAdapter adapter;
    private String mTitleName;
    private String mShowTitleName;
    private String come;
    private ArrayList<DbRingBean> localRings;
    private boolean isRing = false;
    /**
     * A value of -1 means no file is chosen yet; the OK handler does nothing until onItemClick
     * sets it.
     */
    private int pos = -1;
    /**
     * True while a preview started by a tap is assumed to be playing. It is cleared on completion,
     * on a failed setup, or by the next tap.
     */
    private Boolean isFirstClick = false;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_video_list);
        mContext = this;
        Intent intent = this.getIntent();
        Bundle callBundle = intent.getBundleExtra("bundle");
        Bundle callBundle2 = intent.getBundleExtra("bundle2");
        if (callBundle2 != null){
            localRings = (ArrayList<DbRingBean>) callBundle2.getSerializable("localrings");
        }
        come = this.getIntent().getStringExtra("come");
        // The "bundle" extra and its "titleName" must be present. A missing bundle throws here,
        // and a null title throws in the switch of setTitleString.
        mFileList = (ArrayList<File>) callBundle.getSerializable("sendFile");
        mTitleName = callBundle.getString("titleName");
        isRing = callBundle.getBoolean("isRing",false);

        mShowTitleName = setTitleString(mTitleName);
        initTitle();
        initView();
        initData();
    }

    private void initView() {
        lv_send_file = (ListView) findViewById(R.id.lv_send_file);
    }

    private void initData() {
        adapter = new ShowAllMusicAdapter(this, mFileList, mShowTitleName,localRings);
        lv_send_file.setAdapter(adapter);
        lv_send_file.setOnItemClickListener(this);
    }

    private void initTitle() {
        showBack(true);
        setTitleText(mShowTitleName);
        titleRightText = getTitleRightText();
        titleRightText.setText(R.string.ok);
        // The text stays gray until the first accepted tap, when onItemClick sets it to white or
        // black depending on the theme.
        titleRightText.setTextColor(Color.GRAY);
        titleRightText.setClickable(true);
        titleRightText.setEnabled(true);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a non-empty list and a selected position. The File is passed as
                // Serializable under "sendFiles".
                if (mFileList != null &&
                        !(mFileList.size() == 0) &&
                        !(pos == -1)) {
                    Intent intent = new Intent();
                    intent.putExtra("sendFiles", (Serializable) mFileList.get(pos));
                    setResult(1, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Maps the title key to a localized label. Unknown keys get the all-files label, so "audio",
     * for example, shows the same text as "allfile".
     */
    private String setTitleString(String mTitleName) {
        String test;
        switch (mTitleName) {
            case "photo":
                test = getResources().getString(R.string.picture);
                break;
            case "music":
                test = getResources().getString(R.string.music);
                break;
            case "video":
                test = getResources().getString(R.string.video);
                break;
            case "zip":
                test = getResources().getString(R.string.zip);
                break;
            case "document":
                test = getResources().getString(R.string.document);
                break;
            case "apk":
                test = getResources().getString(R.string.apk);
                break;
            case "allfile":
                test = getResources().getString(R.string.allfile);
                break;
            default:
                test = getResources().getString(R.string.allfile);

        }
        return test;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comparison is exact and case-sensitive. A file whose name matches any saved
        // ring is refused with a toast before the selection or playback changes.
        if (localRings != null){
            for (DbRingBean localRing : localRings) {
                if (localRing.getName().equals(mFileList.get(position).getName())){
                    Toast.makeText(mContext, getString(R.string.ring_already_had), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        String themeInfo = getThemeInfo();
        // The night theme name gives white OK text; any other theme, or none, gives black.
        if (themeInfo != null && "MyTheme_Night".equals(themeInfo)){
            titleRightText.setTextColor(Color.WHITE);
        }else {
            titleRightText.setTextColor(Color.BLACK);
        }

        adapter.setSelectedPosition(position);

        // A playing preview is stopped first, whichever row was tapped.
        if (player != null && player.isPlaying()){
            player.stop();
        }

        // setSelectedPosition(position) has just run, so the second check always holds and only
        // isFirstClick decides the branch. After row A starts playing, a tap on row B only stops
        // playback, and a second tap on B plays B.
        if (isFirstClick && adapter.getSelectedPosition() == position){
            if (player != null && player.isPlaying()){
                player.stop();
            }
            isFirstClick = false;
        }else {
            isFirstClick = true;
            if (player != null){
                player.release();
            }
            // Each preview gets a fresh player after the previous one is released.
            player = new MediaPlayer();
            File file = mFileList.get(position);
            try {
                player.reset();
                player.setDataSource(file.getPath());
                // start is deferred to onPrepared because prepareAsync returns before the file is
                // ready.
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player.start();
                    }
                });

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isFirstClick = false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                isFirstClick = false;
                Log.d("dvfdvewfcdscdsv", "e: "+e.getMessage());
            }

        }

        // pos is updated even when the tap only stopped playback, so OK returns the last tapped
        // file.
        pos = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // stop throws IllegalStateException in states where stopping is invalid. Catching it lets
        // release still run.
        if (player != null){
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
