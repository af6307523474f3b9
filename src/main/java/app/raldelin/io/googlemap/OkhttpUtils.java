/*
 * Issues asynchronous HTTP GET requests through one shared OkHttpClient, held by a lazily created
 * singleton. get builds the final URL with getGetUrl and enqueues the call. It then reports either
 * the body text or an IOException to OkhttpInterface on an OkHttp worker thread, so callers must
 * switch threads before touching UI.
 */
package app.raldelin.io.googlemap;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 GET: 参数拼在 url 上, 结果在 OkHttp 的线程回调 OkhttpInterface
 */
public class OkhttpUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OkhttpUtils ins;
    /**
     * One client per process, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkhttpUtils getInstance() {
        if (ins == null) {
            synchronized (OkhttpUtils.class) {
                if (ins == null) {
                    ins = new OkhttpUtils();
                }
            }
        }
        return ins;
    }

    /**
     * url 加上参数 (编码后) 的完整地址
     */
    public String getGetUrl(String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse. addQueryParameter
        // percent-encodes keys and values, and a null params map leaves the URL unchanged.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    public void get(String url, Map<String, String> params, final OkhttpInterface callback) {
        Request request = new Request.Builder().url(getGetUrl(url, params)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().string());
                    } else {
                        // Non-2xx responses become an IOException carrying the status code, for
                        // example "http 404", so callers handle them through onError just like
                        // network failures.
                        callback.onError(new IOException("http " + response.code()));
                    }
                } finally {
                    // Closing in finally releases the connection even if reading the body or the
                    // callback throws.
                    response.close();
                }
            }
        });
    }
}
