/*
 * Marks whether a VehicleColor describes the exterior or the interior.
 */
package com.privebex.android.truetarget.domain.options;

public enum ColorType {
    EXTERIOR,
    INTERIOR
}
