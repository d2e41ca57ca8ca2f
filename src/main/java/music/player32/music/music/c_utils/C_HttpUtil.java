package music.player32.music.music.c_utils;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One shared OkHttpClient for every web request of the app.
 */
public class C_HttpUtil {
    /**
     * When this system property holds a base URL (a server on this machine), every request goes
     * there instead: scheme, host and port are replaced, path and query kept.
     */
    public static final String BASE_URL_PROPERTY = "music.api.base";

    private static OkHttpClient okHttpClient;

    public static synchronized OkHttpClient getOkhttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
                if (base != null) {
                    HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return okHttpClient;
    }

    public static void getHttpResponse(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        getOkhttpClient().newCall(request).enqueue(callback);
    }
}
