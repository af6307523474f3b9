/*
 * Returns the body unchanged; ResponseConverterFactory passes every response through it before
 * parsing.
 */
package app.raldelin.io.base.retrofit;

/**
 * 接口返回内容的处理: 服务器返回明文 JSON, 原样交给解析
 */
public class HttpDecodUtils {

    public static String decodeRespones(String body) {
        return body;
    }
}
