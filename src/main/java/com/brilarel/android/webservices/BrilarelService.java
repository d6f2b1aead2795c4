/*
 * Retrofit interface whose methods return void and deliver the parsed response, or the error, to
 * the Callback given last. Calls made after login identify the user by username and api_key query
 * parameters. Login, guest login and restore requests send a serialized body instead.
 */
package com.brilarel.android.webservices;

import com.brilarel.android.classes.APIChildren;
import com.brilarel.android.classes.APIDevice;
import com.brilarel.android.classes.APILogin;
import com.brilarel.android.classes.APILoginGuest;
import com.brilarel.android.classes.APIRestorePassword;
import com.brilarel.android.classes.APIUrlsWrapper;
import com.brilarel.android.classes.APIUser;
import com.brilarel.android.classes.APIVersion;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface BrilarelService {

    @GET("/children/")
    void getChildren(@Query("username") String username, @Query("api_key") String apiKey, Callback<APIChildren> cb);

    @GET("/users/urls/")
    void getUrls(@Query("username") String username, @Query("api_key") String apiKey, Callback<APIUrlsWrapper> cb);

    @POST("/users/login/")
    void loginUser(@Body APILogin apiLogin, Callback<APIUser> cb);

    /**
     * Same path as loginUser; the two calls differ only in the body type sent.
     */
    @POST("/users/login/")
    void loginGuest(@Body APILoginGuest apiLoginGuest, Callback<APIUser> cb);

    /**
     * Combines the query credentials with a device body, and reads the reply as a String.
     */
    @POST("/devices/")
    void postDevice(@Query("username") String username, @Query("api_key") String apiKey, @Body APIDevice apiDevice, Callback<String> cb);

    @POST("/users/request_restore/")
    void requestRestore(@Body APIRestorePassword apiRestorePassword, Callback<String> cb);

    @GET("/versions/")
    void getVersions(@Query("username") String username, @Query("api_key") String apiKey, Callback<APIVersion> cb);

}
