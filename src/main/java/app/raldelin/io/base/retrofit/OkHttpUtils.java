/*
 * Shares one OkHttp client with 30-second connect, read and write timeouts for plain GET and form
 * POST calls. Every URL goes through to(), which can send a host's requests to another scheme,
 * host and port taken from the config_dev_app preferences. This client has no LoggingInterceptor,
 * so requests made here carry none of the common parameters and are not logged.
 */
package app.raldelin.io.base.retrofit;

import android.content.Context;

import app.raldelin.io.map.BMapApiApp;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 的简单 GET/POST: Syn 为同步 (在子线程调用), Asyn 在 OkHttp 的线程回调 MyNetCall
 */
public class OkHttpUtils {

    /**
     * volatile lets the double-checked lock hand other threads a fully built instance.
     */
    private static volatile OkHttpUtils ins;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpUtils getInstance() {
        if (ins == null) {
            synchronized (OkHttpUtils.class) {
                if (ins == null) {
                    ins = new OkHttpUtils();
                }
            }
        }
        return ins;
    }

    public Response getDataSynFromNet(String url) throws IOException {
        // Blocks until the response arrives; the caller owns the returned Response and must close
        // it.
        return client.newCall(new Request.Builder().url(to(url)).build()).execute();
    }

    public void getDataAsynFromNet(String url, final MyNetCall myNetCall) {
        client.newCall(new Request.Builder().url(to(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is not closed here, so success must close it.
                myNetCall.success(call, response);
            }
        });
    }

    /**
     * 表单 POST
     */
    public Response postDataSynToNet(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are dropped rather than sent as empty fields.
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return client.newCall(new Request.Builder().url(to(url)).post(form.build()).build()).execute();
    }

    /**
     * 请求的地址: "config_dev_app" 中有 "host_" + 主机名 的设置 (如 "http://localhost:8080") 时, 该主机的请求发往设置的地址; 没有设置时不变
     */
    private static HttpUrl to(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, both for the request
        // and for a configured override.
        HttpUrl u = HttpUrl.get(url);
        // The preference is read on every call, so a change takes effect with the next request.
        String to = BMapApiApp.getInstance().getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).getString("host_" + u.host(), null);
        if (to == null) {
            return u;
        }
        HttpUrl t = HttpUrl.get(to);
        // Only scheme, host and port change; path, query and fragment are kept as they were.
        return u.newBuilder().scheme(t.scheme()).host(t.host()).port(t.port()).build();
    }

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
