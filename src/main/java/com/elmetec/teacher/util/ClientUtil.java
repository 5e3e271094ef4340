/*
 * Builds the OkHttp client for the data classes and turns server statuses into messages for the
 * user. Each ClientUtil instance builds its own client on the first getClient call and reuses it
 * afterwards. Separate instances, such as the ones each DAO creates, do not share a client. The
 * interceptor reads the token on every request, so a token saved after login applies to the next
 * call without rebuilding the client.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elmetec.teacher.bean.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client. Every request carries the logged-in teacher's token (prefs "Elmetec",
 * key "token") and the app's version name. When the system property {@link #SERVER} names a
 * base URL (e.g. "http://127.0.0.1:8080"), every request goes to that server instead of the
 * host in its URL; the path stays.
 */
public class ClientUtil {

    public static final String SERVER = "elmetec.server";

    private Context context;
    private OkHttpClient client;

    /**
     * getClient needs the Context constructor, because the interceptor reads preferences and
     * package info through that context.
     */
    public ClientUtil() {
    }

    public ClientUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new AppInterceptor(context))
                    .build();
        }
        return client;
    }

    /**
     * 将服务器状态码转换为给用户看的提示
     */
    public Status getError(Status status) {
        // Builds a new Status instead of editing the given one. A null, empty or literal "null"
        // message becomes 操作失败(code), e.g. code 500 gives 操作失败(500).
        Status error = new Status();
        error.setCode(status.getCode());
        String msg = status.getMsg();
        error.setMsg(msg == null || msg.length() == 0 || "null".equals(msg)
                ? "操作失败(" + status.getCode() + ")" : msg);
        return error;
    }

    private static class AppInterceptor implements Interceptor {

        private final Context context;

        AppInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String token = context.getSharedPreferences("Elmetec", Context.MODE_PRIVATE).getString("token", null);
            // Before login there is no token, and the request goes out without that header.
            if (token != null) {
                builder.header("token", token);
            }
            // A package lookup failure only skips the version header; the request is still sent.
            try {
                builder.header("version", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The property is read on every request, so setting or clearing it takes effect on the
            // next call.
            String server = System.getProperty(SERVER);
            if (server != null && server.length() > 0) {
                HttpUrl base = HttpUrl.get(server);
                builder.url(request.url().newBuilder().scheme(base.scheme()).host(base.host())
                        .port(base.port()).build());
            }
            return chain.proceed(builder.build());
        }
    }
}
