/*
 * Declares token-based report calls. getCarfaxTokens and postRefreshToken both return a
 * CarfaxAuth, and fetchCarfax takes an access token. purchaseCarfax and logout are keyed by member
 * uid instead of a token.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;

public interface RemoteCarfaxRepository {

    CarfaxAuth getCarfaxTokens(String memberUid, String appSeqno);

    CarfaxAuth postRefreshToken(String accessToken);

    CarfaxReport fetchCarfax(String dfmtTidHidVal, String accessToken, String reportDataText, String vin, boolean purchase);

    CarfaxReport purchaseCarfax(String transactionCode, String memberUid, String dfmtTidHidVal, String vin);

    void logout(String memberUid);
}
