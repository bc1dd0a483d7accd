/*
 * Declares one call that takes a Vehicle and returns a boolean for its options.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.Vehicle;

public interface OptionsRepository {
    boolean getOptions(Vehicle vehicle);
}
