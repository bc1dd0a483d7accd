package com.privebex.android.truetarget.domain.carfax;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A link object of the Carfax report ("url", "carfaxLink"); no part of it is read. Serializable
 * because CarfaxReport stores it as a BLOB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarfaxLink implements Serializable {
}
