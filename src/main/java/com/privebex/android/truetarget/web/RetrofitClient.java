/*
 * Builds one shared Retrofit instance on the first call. Its OkHttp client has an interceptor that
 * sets a User-Agent carrying the app version, and a scalars converter makes calls yield raw String
 * bodies, as ApiService expects.
 */
package com.privebex.android.truetarget.web;

import android.content.Context;

import com.privebex.android.helper.DeviceInfoHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl, Context context) {
        // Later calls return the cached instance, so only the first caller's baseUrl and context
        // take effect.
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
            // The version is read once here and captured by the interceptor for every request.
            String appVersion = deviceInfoHelper.getAppVersionName();
            // Add custom User-Agent header
            httpClient.addInterceptor(chain -> {
                Request original = chain.request();

                // header replaces any existing User-Agent, and the method and body are copied
                // unchanged.
                Request request = original.newBuilder()
                        .header("User-Agent", "FTrueTargetMobile Android " + appVersion)
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            });

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create()) // Use Scalars converter for raw strings
                    .client(httpClient.build()) // Add the custom client
                    .build();
        }
        return retrofit;
    }
}
