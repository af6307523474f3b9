/*
 * Keeps two lists of server base URLs, chat and file, in the private "config_dev_app" preferences,
 * each stored as a count plus indexed keys. load rebuilds a bean from those keys. saveSp writes
 * them back and then chooses the current chat and file URLs. With several chat URLs it measures
 * each one's delay on a background thread and picks the lowest; with several file URLs it sends
 * asynchronous requests and takes the first to answer. The choice is saved under
 * ResearchInfo.debug-prefixed keys and also passed to ResearchInfo.
 */
package app.raldelin.io.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.raldelin.io.base.retrofit.OkHttpUtils;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

public class ApiUrlBean {
    /**
     * Count of chat URLs, stored as "apiUrl_size"; saveSp resets it from chat_url.size().
     */
    private int size = 0;
    private List<String> chat_url;
    private List<String> file_url;

    /**
     * Count of file URLs, stored as "apiUrl_size2".
     */
    private int fsize=0;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Reads both counts, then the indexed entries; a missing entry becomes an empty string. The
     * lists are built only when the chat count is above zero, so with no chat URLs both lists stay
     * null even if the file count is positive. For example, size 2 and fsize 1 read
     * api_url_chat_0, api_url_chat_1 and api_url_source_0.
     */
    public static ApiUrlBean load(Context context) {
        ApiUrlBean bean = new ApiUrlBean();
        SharedPreferences chatPreferences = context.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE);
        int size = chatPreferences.getInt("apiUrl_size", 0);
        int fsize = chatPreferences.getInt("apiUrl_size2", 0);

        bean.fsize=fsize;
        bean.size=size;

        if (size>0){

            bean.chat_url=new ArrayList<>();
            bean.file_url=new ArrayList<>();

            for (int i=0; i<size; i++){
                bean.chat_url.add(chatPreferences.getString("api_url_chat_"+i,""));
            }

            for (int i=0; i<fsize; i++){
                bean.file_url.add(chatPreferences.getString("api_url_source_"+i,""));
            }


        }
        return bean;

    }


    /**
     * Both lists must be set before this call, because the counts are taken from the lists rather
     * than from the fields.
     */
    public void saveSp(Context context) {
        SharedPreferences.Editor edit=context.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).edit();

        size=chat_url.size();
        fsize=file_url.size();

        edit.putInt("apiUrl_size",size);
        edit.putInt("apiUrl_size2",fsize);

        for (int i=0; i<size; i++){
            edit.putString("api_url_chat_"+i,chat_url.get(i));
        }

        for (int i=0; i<fsize; i++){
            edit.putString("api_url_source_"+i,file_url.get(i));
        }

        edit.apply();

        if (size>1){

            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Delays are measured one after another on this thread, so the switch happens
                    // after saveSp has returned.
                    List<Long> delayBean=new ArrayList<>();

                    long delayNum;
                    for (int i=0; i<chat_url.size(); i++){

                        String apiUrl = chat_url.get(i);

                        try {
                             delayNum=ResearchCommon.getResearchInfo().testApiDelay(apiUrl,"0");
                        } catch (ResearchException e) {
                            e.printStackTrace();
                            // A failed probe counts as 10000000, so any URL that answered beats
                            // it.
                            delayNum=10000000L;

                        }

                        delayBean.add(delayNum);
                    }

                    if (delayBean.size()>1){

                        // Linear scan for the smallest delay. On a tie the earlier index wins,
                        // because the current pick is replaced only by a strictly smaller value:
                        // delays 300, 120, 120 pick index 1.
                        int fast=0;
                        for (int i=1; i<delayBean.size(); i++){
                            if (delayBean.get(fast)>delayBean.get(i) ){
                                fast=i;
                            }
                        }

                        Log.e("changeUrl","bean:"+chat_url.get(fast));

                        // Reuses the editor created above; the pick is persisted and also applied
                        // at once.
                        edit.putString(ResearchInfo.debug+"api_url_curent", chat_url.get(fast)).apply();
                        ResearchInfo.changeUrl(chat_url.get(fast));
                    }


                }
            }.start();
        }else {
            // With a single chat URL, it is used directly without probing.
            Log.e("changeUrl","bean:"+chat_url.get(0));
            edit.putString(ResearchInfo.debug+"api_url_curent", chat_url.get(0)).apply();
            ResearchInfo.changeUrl(chat_url.get(0));
        }

        if (fsize>1){

            // This is an array so the anonymous callbacks can set it. The first successful
            // callback picks the file URL; a failure picks it only once every server has failed,
            // and later ones are ignored.
            final boolean[] hasSave = {false};
            final AtomicInteger failCount = new AtomicInteger(0);
            // 测试可用服务器
            for (int i=0; i<file_url.size(); i++){

                // Probes each file server by requesting its upload path. The base URL is recovered
                // by stripping that suffix from the request URL.
                OkHttpUtils.getInstance().getDataAsynFromNet(file_url.get(i) + "/meeting/uploads/uploads", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        if (!hasSave[0]){
                            hasSave[0]=true;
                            edit.putString(ResearchInfo.debug+"_api_fileurl_curent", call.request().url().toString().replace("/meeting/uploads/uploads","")).apply();
                            ResearchInfo.changeFileUrl(call.request().url().toString().replace("/meeting/uploads/uploads",""));
                        }

                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // Only when every request has failed does the last failure to arrive pick
                        // its own URL, so a file URL is still set when no server answers.
                        if (failCount.incrementAndGet() == file_url.size() && !hasSave[0]){
                            hasSave[0]=true;
                            edit.putString(ResearchInfo.debug+"_api_fileurl_curent", call.request().url().toString().replace("/meeting/uploads/uploads","")).apply();

                            ResearchInfo.changeFileUrl(call.request().url().toString().replace("/meeting/uploads/uploads",""));

                        }

                    }

                });
            }


        }else {
            // A single file URL is taken as it is, with no test request.
            edit.putString(ResearchInfo.debug+"_api_fileurl_curent", file_url.get(0)).apply();
            ResearchInfo.changeFileUrl(file_url.get(0));
        }
    }
}
