/*
 * A remote marker for BuySellRepository that adds no methods; Repository maps it to
 * WebBuySellRepository.
 */
package com.privebex.android.truetarget.repository;

public interface RemoteBuySellRepository extends BuySellRepository {

}
