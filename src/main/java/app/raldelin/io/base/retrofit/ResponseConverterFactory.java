/*
 * Retrofit converter that parses every response body as JSON and maps it with one Gson to whatever
 * type the API method declares. The body first passes through HttpDecodUtils and a null data
 * member is dropped. Any parse error becomes an HttpFailException with code -1.
 */
package app.raldelin.io.base.retrofit;

import com.app.base.utils.rxnet.HttpFailException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用 Gson 把接口返回的 JSON 转成声明的类型, 无法解析时抛出 HttpFailException
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // A converter is returned for every type Retrofit asks about, so this factory handles all
        // response types wherever it is registered.
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    JsonElement tree = JsonParser.parseString(HttpDecodUtils.decodeRespones(value.string()));
                    // "data": null 与没有 data 相同 (Gson 不能把 null 读成 JsonObject 字段)
                    if (tree.isJsonObject() && tree.getAsJsonObject().get("data") instanceof JsonNull) {
                        tree.getAsJsonObject().remove("data");
                    }
                    return gson.fromJson(tree, type);
                } catch (JsonParseException e) {
                    // Malformed text from JsonParser and mapping errors from Gson are both
                    // JsonParseException subclasses, so both end up here.
                    throw new HttpFailException(-1, e.getMessage());
                } finally {
                    value.close();
                }
            }
        };
    }
}
