/*
 * Fetches a consumer condition report as raw text through a Retrofit service and passes it to a
 * callback the caller supplies. The constructor builds the service once, and each
 * consumerConditionReport call queues an asynchronous request whose result comes back through that
 * callback.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.ExchangeActivity;
import com.privebex.android.truetarget.web.ApiService;
import com.privebex.android.truetarget.web.RetrofitClient;
import com.privebex.android.truetarget.web.WebService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsumerReportRepository {

    private final ApiService apiService;

    public ConsumerReportRepository(Context context) {
        this.apiService = RetrofitClient.getClient(WebService.URL_HOST, context).create(ApiService.class);
    }

    public void consumerConditionReport(String getStyleKey, String reportDate, final ConsumerReportCallback callback) {
        // enqueue returns at once. Retrofit runs the request in the background and calls one of
        // the two methods below when it completes.
        apiService.fetchDetails(getStyleKey, reportDate).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Log.e(ExchangeActivity.TAG, "consumerConditionReport results not null");
                    // The callback runs only on a successful response. A non-successful response
                    // or a transport failure is only logged, so the caller gets no call on those
                    // paths.
                    callback.onSuccess(response.body());
                } else {
                    Log.e(ExchangeActivity.TAG, "consumerConditionReport results null");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.v(ExchangeActivity.TAG, "Error: " + t.getMessage());
            }
        });
    }

    public interface ConsumerReportCallback {
        void onSuccess(String consumerResponse);
    }
}
