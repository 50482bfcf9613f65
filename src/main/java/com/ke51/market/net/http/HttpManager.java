/*
 * Central HTTP access: init builds one OkHttpClient and the Retrofit JavaServerApi over it, and
 * post and get use that client, so init must run first. Every request through the client passes
 * the common-parameter interceptor and then local(), which can point it at a local host. post
 * sends form fields with a fixed Basic Authorization header, and get sends a bare GET. loadImage
 * downloads bytes synchronously over HttpURLConnection, outside the client, and reportLePassAd
 * chains an ad report with impression pings.
 */
package com.ke51.market.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.ke51.market.App;
import com.ke51.market.bean.result.BannerResult_V2;
import com.ke51.market.bean.result.GetLePassReportResult;
import com.ke51.market.net.http.ServerApi.JavaServerApi;
import com.ke51.market.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * Paths in JavaServerApi resolve against this base, and Retrofit requires the trailing slash.
     */
    public static final String SERVER_URL = "https://api.market.example/api/";
    private static JavaServerApi mJavaServerApi;
    private static OkHttpClient mClient;
    private static Handler mHandler;
    private static Gson gson = new Gson();

    /** 本机设置 -Dmarket.host=127.0.0.1:8808 时，把 URL 的主机换成本机的替身服务器，路径不变 */
    public static String local(String url) {
        String host = System.getProperty("market.host", "");
        return host.isEmpty() ? url : url.replaceFirst("^(http|ws)s?://[^/]+", "$1://" + host);
    }

    /**
     * Null until init runs.
     */
    public static JavaServerApi getServerApi() {
        return mJavaServerApi;
    }

    public static void init(Context context) {

        mHandler = new Handler(Looper.myLooper());

        // PublicParamsInterceptor runs once per call. The network interceptors see every request
        // actually sent, redirects included. BASIC logging prints only the request line and the
        // response status, no headers or bodies (they carry the password and the token).
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new PublicParamsInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Rewrites the URL of every request, Retrofit and direct alike; with no
                        // market.host set it rebuilds the same URL.
                        return chain.proceed(chain.request().newBuilder().url(local(chain.request().url().toString())).build());
                    }
                })
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();

        // Retrofit calls reuse mClient, so they share its interceptors and its 10-second connect
        // timeout, while read and write keep OkHttp's defaults; Gson maps JSON bodies to the
        // result beans.
        Retrofit adapter = new Retrofit.Builder()
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(SERVER_URL)
                .build();

        mJavaServerApi = adapter.create(JavaServerApi.class);
    }

    private static RequestBody getByBitmap(Bitmap bitmap) {
        //bitmap压缩
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 60 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, bos);
        byte[] bitmapData = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("image/png"), bitmapData);
    }

    public static void post(String url, HashMap<String, String> hashMap, Callback callback) {

        FormBody.Builder builder = new FormBody.Builder();

        // A null map sends an empty form.
        hashMap = hashMap == null ? new HashMap<String, String>() : hashMap;

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        RequestBody body = builder.build();

        final String encoded = "Basic " + "YOUR_BASIC_AUTH_CREDENTIALS";

        // enqueue returns at once, and the callback runs on an OkHttp worker thread, not the main
        // thread; unlike get, every post carries the same Basic Authorization header.
        Request request = new Request.Builder().url(url).addHeader("Authorization", encoded).post(body).build();
        mClient.newCall(request).enqueue(callback);
    }

    public static void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread, and Android rejects network calls on the main thread, so call it
     * from a worker. Returns null for any status other than 200 or on any error; only the connect
     * timeout is set, to 20 seconds.
     */
    public static byte[] loadImage(String path) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
                inputStream.close();
                Log.i("info", "load image...");
                return bos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    //每次播放lepass广告时上传服务端
    public static void reportLePassAd(BannerResult_V2.Banner banner) {

        // ad_url must already carry a query string, because the ids are appended with & and never
        // with ?.
        String url = banner.ad_url;
        final String ad_type = banner.ad_type;
        final int index = banner.index;
        final String sn = App.getSn();

        if (!TextUtils.isEmpty(sn)) {
            url = url + "&machine_id=" + sn;
        }

        final String mac_address = DeviceUtils.getMacAddress();
        if (!TextUtils.isEmpty(mac_address)) {
            url = url + "&mac_address=" + mac_address;
        }

        // Nothing is sent when ad_type is empty.
        if (!TextUtils.isEmpty(ad_type) && !TextUtils.isEmpty(url)) {
            try {
                HttpManager.get(url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // This runs on an OkHttp worker thread; a parse failure or a null
                            // result lands in the catch and ends the report silently.
                            String result = response.body().string();
                            GetLePassReportResult getLePassReportResult = JsonUtil.fromJson(result, GetLePassReportResult.class);
                            List<GetLePassReportResult.Ad> ads = getLePassReportResult.ads;
                            // banner.index picks the ad in the reply; with index 2 the list needs
                            // at least 3 entries, otherwise no impression is reported.
                            if (ads != null && ads.size() > index) {
                                GetLePassReportResult.Ad ad = ads.get(index);
                                List<String> urls = ad.impression_url;
                                if (urls != null) {
                                    for (String url : urls) {
                                        if (url.contains("?")) { //已带查询参数时才追加
                                            if (!TextUtils.isEmpty(sn))
                                                url = url + "&machine_id=" + sn;

                                            if (!TextUtils.isEmpty(mac_address))
                                                url = url + "&mac_address=" + mac_address;
                                        }

                                        // One GET per impression URL, sent without waiting;
                                        // results are ignored, and each response is closed to free
                                        // its connection.
                                        HttpManager.get(url, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {

                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                response.close();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
