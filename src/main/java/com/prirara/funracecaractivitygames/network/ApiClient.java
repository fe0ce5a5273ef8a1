/*
 * Hands out Retrofit proxies of IApiInterface for three servers: the main API, assets and ads.
 * Each server has its own Retrofit instance, built with a Gson converter the first time it is
 * asked for and reused after that. All three share one OkHttpClient with 60-second timeouts, full
 * body logging, a Stetho network interceptor and an application interceptor. The public getters
 * are the only entry points, and each call returns a new proxy.
 */
package com.prirara.funracecaractivitygames.network;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // Settings: a run or a test points a service at another server with these system properties.
    public static final String BASE_URL = System.getProperty("api.base_url", "https://app.playstudio.example/");
    public static final String BASE_URL_ASSETS = System.getProperty("api.base_url_assets", "http://203.0.113.10:89/");
    public static final String BASE_URL_ADS = System.getProperty("api.base_url_ads", "https://www.playstudio.example/");

    /**
     * Null until the matching private getter first runs, then held for the life of the process.
     */
    private static Retrofit sRetrofit = null;
    private static Retrofit sRetrofitAssets = null;
    private static Retrofit sRetrofitAppAds = null;

    /**
     * Network interceptors see each request as it goes on the wire, while the application
     * interceptor added below runs once per call, before them.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addNetworkInterceptor(getHttpLogInterceptor())
            .addNetworkInterceptor(new StethoInterceptor())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Forwards an unchanged copy of the request; headers added to requestBuilder
                    // would apply to every call on all three services.
                    Request.Builder requestBuilder = request.newBuilder();
                    return chain.proceed(requestBuilder.build());
                }
            }).build();

    private static Retrofit getAppAdsClient() {
        if (sRetrofitAppAds == null) {
            sRetrofitAppAds = new Retrofit.Builder()
                    .baseUrl(BASE_URL_ADS)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofitAppAds;
    }

    public static IApiInterface getApiAppAdsClient() {
        // create builds a new proxy on each call, but all proxies for one server share the cached
        // Retrofit and OkHttpClient.
        return getAppAdsClient().create(IApiInterface.class);
    }

    public static IApiInterface getApiAssetsClient() {
        return getAssetsClient().create(IApiInterface.class);
    }

    public static IApiInterface getApiClient() {
        return getClient().create(IApiInterface.class);
    }

    private static Retrofit getAssetsClient() {
        if (sRetrofitAssets == null) {
            sRetrofitAssets = new Retrofit.Builder()
                    .baseUrl(BASE_URL_ASSETS)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofitAssets;
    }

    private static Retrofit getClient() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    private static HttpLoggingInterceptor getHttpLogInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs full headers and bodies of every request and response in both directions.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

}
