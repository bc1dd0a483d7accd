/*
 * Declares one GET call that sends a trade id as a query parameter and a caller-supplied Cookie
 * header, and returns the body as raw text.
 */
package com.privebex.android.truetarget.web;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiService {
    @GET("admin/appraisal/consumer_cr")
    Call<String> fetchDetails(
            @Query("trade_eid") String tradeEid,
            @Header("Cookie") String cookie // Add the Cookie header
    );
}
