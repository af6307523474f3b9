/*
 * Holds Retrofit's base address as a mutable static, read only when RetrofitHelp builds its
 * Retrofit instance.
 */
package app.raldelin.io.base.retrofit;

import app.raldelin.io.net.ResearchInfo;

/**
 * Retrofit 的接口地址 (以 "/" 结尾), 与 ResearchInfo.SERVER_PREFIX 一致, ResearchInfo.changeUrl 时更新
 */
public class HttpConfig {
    public static String baseUrl = ResearchInfo.SERVER_PREFIX + "/";
}
