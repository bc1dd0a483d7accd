/*
 * Returns true only when the transfer has not been accepted, a transfer store is set and the
 * appraisal has not expired; a null appraisal throws.
 */
package com.privebex.android.helper;

import com.privebex.android.truetarget.domain.CentralAppraisal;

public class CentralAppraisalHelper {

    public static boolean shouldDisplayAcceptRecommendationTransferButton(CentralAppraisal centralAppraisal) {
        return !centralAppraisal.isTransferAccepted()
                && centralAppraisal.getTransferStore() != null
                && !centralAppraisal.isExpired();
    }
}
