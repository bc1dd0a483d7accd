/*
 * A remote marker for StyleRepository that adds no methods; Repository maps it to
 * WebStyleRepository.
 */
package com.privebex.android.truetarget.repository;

public interface RemoteStyleRepository extends StyleRepository {

}
