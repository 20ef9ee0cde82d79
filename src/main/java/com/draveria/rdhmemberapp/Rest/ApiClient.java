/*
 * Builds Retrofit proxies of ApiInterface over OkHttp with 180-second timeouts, basic logging,
 * Gson conversion and main-thread callbacks. getClient makes a fresh client on every call, against
 * the base address that Utils derives from the activity. getBaseClient builds one client against
 * BASE_APP_INFO on first use and reuses it afterwards.
 */
package com.draveria.rdhmemberapp.Rest;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read from the system property rdh.appinfo.url when it is set, otherwise the built-in
     * default. It is read once when the class loads, so setting the property later has no effect.
     * Retrofit rejects a base URL that does not end in a slash.
     */
    public static final String BASE_APP_INFO = System.getProperty("rdh.appinfo.url", "https://m.memberportal.example/app/");
    private static Retrofit retrofit = null;
    // Callbacks touch views, so they run on the main thread on every host, the JVM included
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
    private static Retrofit retrofit_base = null;


    /**
     * Nothing is cached here: each call builds a new OkHttpClient and Retrofit and overwrites the
     * retrofit field, so the base URL is re-read from Utils every time.
     */
    public static ApiInterface getClient(MainActivity mAct) {

        // Only request/response lines are logged so tokens and passwords stay out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        retrofit = new Retrofit.Builder().baseUrl(Utils.getBaseURL(mAct)).addConverterFactory(GsonConverterFactory.create(new Gson())).client(client).callbackExecutor(MAIN_THREAD).build();

        return retrofit.create(ApiInterface.class);
    }

    public static ApiInterface getBaseClient() {

        // Built only on the first call; later calls reuse the same Retrofit and only create a new
        // proxy from it.
        if (retrofit_base == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build();

            retrofit_base = new Retrofit.Builder().baseUrl(BASE_APP_INFO).addConverterFactory(GsonConverterFactory.create(new Gson())).client(client).callbackExecutor(MAIN_THREAD).build();
        }

        return retrofit_base.create(ApiInterface.class);
    }
}
