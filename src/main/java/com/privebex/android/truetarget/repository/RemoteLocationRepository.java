/*
 * A remote marker for LocationRepository that adds no methods; Repository maps it to
 * WebLocationRepository.
 */
package com.privebex.android.truetarget.repository;

public interface RemoteLocationRepository extends LocationRepository {

}
