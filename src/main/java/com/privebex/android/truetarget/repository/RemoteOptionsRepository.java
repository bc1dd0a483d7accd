/*
 * A remote marker for OptionsRepository that adds no methods; Repository maps it to
 * WebOptionsRepository.
 */
package com.privebex.android.truetarget.repository;

public interface RemoteOptionsRepository extends OptionsRepository {

}
