/*
 * Adds five common parameters to requests sent through the Retrofit client, then logs the method,
 * URL, status and round-trip time. addCommonParams chooses where they go by body type. A parameter
 * that is already present by name, or whose value is null, is skipped, so values set by the caller
 * always win.
 */
package app.raldelin.io.base.retrofit;

import android.util.Log;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 给本应用服务器的每个请求加上公共参数 (uid, appkey, version, platform, l), 请求里已有的不重复添加;
 * GET 加在 url 上, 表单和 multipart 加在请求体里。并打印请求和响应。
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = addCommonParams(chain.request());
        // The timing covers only chain.proceed, that is the network exchange and any later
        // interceptors.
        long start = System.currentTimeMillis();
        Log.d(TAG, "request: " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(TAG, "response: " + response.code() + " " + request.url() + " " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }

    private Map<String, String> commonParams() {
        // LinkedHashMap keeps the order uid, appkey, version, platform, l for the added
        // parameters.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", ResearchCommon.getUserId(BMapApiApp.getInstance()));
        params.put("appkey", ResearchInfo.APPKEY);
        params.put("version", ResearchInfo.version);
        params.put("platform", "Android");
        params.put("l", BMapApiApp.getInstance().getLocalLanguage());
        return params;
    }

    private Request addCommonParams(Request request) {
        RequestBody body = request.body();
        // With no body the parameters go into the query string, e.g. a URL already carrying uid=5
        // gets appkey, version, platform and l but no second uid.
        if (body == null) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> param : commonParams().entrySet()) {
                if (param.getValue() != null && request.url().queryParameter(param.getKey()) == null) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            return request.newBuilder().url(url.build()).build();
        }
        Set<String> names = new HashSet<>();
        if (body instanceof MultipartBody) {
            MultipartBody multipart = (MultipartBody) body;
            // Reusing the old boundary and type keeps the multipart encoding intact; the original
            // parts are copied in order before the new ones are appended.
            MultipartBody.Builder builder = new MultipartBody.Builder(multipart.boundary()).setType(multipart.type());
            for (MultipartBody.Part part : multipart.parts()) {
                builder.addPart(part);
                String disposition = part.headers() == null ? null : part.headers().get("Content-Disposition");
                // Field names are cut from the Content-Disposition header, e.g. form-data;
                // name="uid" yields uid; a part without a name is not counted.
                if (disposition != null && disposition.contains("name=\"")) {
                    int from = disposition.indexOf("name=\"") + 6;
                    names.add(disposition.substring(from, disposition.indexOf('"', from)));
                }
            }
            for (Map.Entry<String, String> param : commonParams().entrySet()) {
                if (param.getValue() != null && !names.contains(param.getKey())) {
                    builder.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            return request.newBuilder().method(request.method(), builder.build()).build();
        }
        // An empty body that is not a form, such as a bare POST, is replaced by a form body
        // holding only the common parameters.
        FormBody.Builder form = new FormBody.Builder();
        if (body instanceof FormBody) {
            FormBody old = (FormBody) body;
            for (int i = 0; i < old.size(); i++) {
                // Pairs are copied already encoded so they are not encoded twice, while the
                // decoded name is the one compared with the common keys.
                form.addEncoded(old.encodedName(i), old.encodedValue(i));
                names.add(old.name(i));
            }
        } else if (contentLength(body) != 0) {
            // 其他请求体 (如 JSON) 不改动
            return request;
        }
        for (Map.Entry<String, String> param : commonParams().entrySet()) {
            if (param.getValue() != null && !names.contains(param.getKey())) {
                form.add(param.getKey(), param.getValue());
            }
        }
        // Keeps the original method, so a PUT or POST stays the same method with the rebuilt body.
        return request.newBuilder().method(request.method(), form.build()).build();
    }

    /**
     * An unknown length (-1) or a read failure counts as non-empty, so such bodies pass through
     * unchanged.
     */
    private long contentLength(RequestBody body) {
        try {
            return body.contentLength();
        } catch (IOException e) {
            return -1;
        }
    }
}
