/*
 * Declares no methods; LocalIIMRepository extends it with BuySell2 and true score storage.
 */
package com.privebex.android.truetarget.repository;

public interface IIMRepository {
}
