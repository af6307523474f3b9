/*
 * Lazily builds one Retrofit instance over an OkHttp client with LoggingInterceptor and 30-second
 * timeouts, using ResponseConverterFactory for Gson conversion and RxJava2 call adapters. The API
 * getters create service proxies from that instance, and reset drops it so the next getIns reads
 * HttpConfig.baseUrl again.
 */
package app.raldelin.io.base.retrofit;

import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.httpapi.FirendLoopApi;
import app.raldelin.io.httpapi.MineApi;
import app.raldelin.io.nearperson.api.AskPerInfoApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit 接口: 地址为 HttpConfig.baseUrl, 公共参数由 LoggingInterceptor 添加
 */
public class RetrofitHelp {

    private static volatile RetrofitHelp ins;
    private final Retrofit retrofit;

    private RetrofitHelp() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(HttpConfig.baseUrl)
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitHelp getIns() {
        if (ins == null) {
            synchronized (RetrofitHelp.class) {
                if (ins == null) {
                    ins = new RetrofitHelp();
                }
            }
        }
        return ins;
    }

    /**
     * 服务器地址改变后, 下次 getIns 用新地址重建
     */
    public static void reset() {
        // Proxies already handed out keep the old Retrofit and its old address, so callers must
        // fetch new ones after a reset.
        ins = null;
    }

    public AppApi getAppApi() {
        // Each call creates a new proxy; caching it is fine only until the next reset.
        return retrofit.create(AppApi.class);
    }

    public FirendLoopApi getFirendLoopApi() {
        return retrofit.create(FirendLoopApi.class);
    }

    public MineApi getMineApi() {
        return retrofit.create(MineApi.class);
    }

    public AskPerInfoApi getAskPerInfoApi() {
        return retrofit.create(AskPerInfoApi.class);
    }
}
