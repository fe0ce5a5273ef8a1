package com.prirara.funracecaractivitygames.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit endpoints, created by ApiClient against its base URLs. Kept in Java so Kotlin reads
 * getAppAds() as the property appAds. Every call returns the raw body; callers parse it.
 */
public interface IApiInterface {

    /**
     * House ads list, relative to ApiClient.BASE_URL_ADS; the body is a JSON array of AppAd.
     */
    @GET("appads-android.php")
    Call<ResponseBody> getAppAds();

    /**
     * Module version list at a full URL, e.g. ".../Module/moduleVersion.json".
     */
    @GET
    Call<ResponseBody> getModuleVersions(@Url String url);

    /**
     * Form-encoded login, relative to ApiClient.BASE_URL; the body is a LoginModel JSON.
     */
    @FormUrlEncoded
    @POST("Account/AppUserLogin")
    Call<ResponseBody> loginUser(@Field("Email") String email,
                                 @Field("Password") String password,
                                 @Field("DeviceType") String deviceType,
                                 @Field("BundleId") String bundleId);

}
