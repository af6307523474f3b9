/*
 * Builds one Retrofit instance on first use and hands out API proxies for the address, bill and
 * contact services from it. The OkHttp client logs through LoggingInterceptor, waits up to 30
 * seconds each for connect, read and write, and retries failed connections. Responses are
 * converted by ResponseConverterFactory, and calls return RxJava 2 types.
 */
package app.raldelin.io.ui.ipphone.utils;

import android.util.Log;

import app.raldelin.io.base.retrofit.HttpConfig;
import app.raldelin.io.base.retrofit.LoggingInterceptor;
import app.raldelin.io.base.retrofit.ResponseConverterFactory;
import app.raldelin.io.ui.ipphone.api.AddressApi;
import app.raldelin.io.ui.ipphone.api.BillApi;
import app.raldelin.io.ui.ipphone.api.IpContactOptionApi;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitUtils {
    /**
     * Read only when the singleton is built, so changing it after the first getIns or create call
     * has no effect on requests.
     */
    public static String URL_BASE=HttpConfig.baseUrl;
    private static volatile RetrofitUtils mClient;
    private static volatile Retrofit mRetrofit;

    private RetrofitUtils(){
        Log.e("RetrofitIP", "地址: "+URL_BASE );
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new LoggingInterceptor())
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(URL_BASE)
                .build();
    }
    public static RetrofitUtils getIns(){
        if (mClient == null){
            synchronized (RetrofitUtils.class){
                if (mClient == null){
                    mClient = new RetrofitUtils();
                }
            }
        }
        return mClient;
    }
    /**
     * Calls getIns first so mRetrofit is built before use. Each call makes a fresh service proxy.
     */
    protected static <T> T create(final Class<T> service) {
        getIns();
        return mRetrofit.create(service);
    }
    public AddressApi getAddressApi(){
        return create(AddressApi.class);
    }
    public BillApi getBillApi(){
        return create(BillApi.class);
    }
    public IpContactOptionApi getContactOptionApi(){
        return create(IpContactOptionApi.class);
    }
}
