/*
 * Builds Retrofit adapters whose requests all carry HTTP Basic credentials from string resources,
 * and hands out BrilarelService proxies. The constructor points the adapter at the first entry of
 * the domains array. getService reuses that adapter, or replaces it for a non-empty domain, which
 * later calls with null then keep using.
 */
package com.brilarel.android.webservices;

import android.content.Context;

import com.brilarel.android.BuildConfig;
import com.brilarel.android.R;
import com.brilarel.android.utils.Utils;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class WebServices {

    private final Context context;
    private final RequestInterceptor requestInterceptor;
    private RestAdapter restAdapter;
    // Requests, with their credentials, are logged only by a debug build.
    private static final RestAdapter.LogLevel LOG_LEVEL = BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;

    public WebServices(final Context context) {

        this.context = context;
        // The header is rebuilt from the resources on each request, and both adapters share this
        // interceptor.
        requestInterceptor = request -> {
            String basicAuthHeader = Credentials.basic(
                    context.getResources().getString(R.string.basicauth_username),
                    context.getResources().getString(R.string.basicauth_password));
            request.addHeader("Authorization", basicAuthHeader);
        };
        // Index 0 needs at least one entry; an empty array throws an index exception here.
        String[] domains = context.getResources().getStringArray(R.array.domains);

        OkHttpClient okClient = new OkHttpClient();
        okClient.setFollowRedirects(true);
        okClient.setFollowSslRedirects(true);

        restAdapter = new RestAdapter.Builder().
                setEndpoint(Utils.getRequestsURL(context, domains[0])).
                setClient(new OkClient(okClient)).
                setLogLevel(LOG_LEVEL).
                setRequestInterceptor(requestInterceptor).
                build();
    }

    public BrilarelService getService(String domain){
        if(domain != null && !domain.isEmpty()) {
            // This replacement gets no setClient call, so the redirect-following OkHttp client set
            // up in the constructor is not used for it.
            restAdapter = new RestAdapter.Builder().
                    setEndpoint(Utils.getRequestsURL(this.context, domain)).
                    setLogLevel(LOG_LEVEL).
                    setRequestInterceptor(requestInterceptor).
                    build();
        }
        return restAdapter.create(BrilarelService.class);
    }
}
