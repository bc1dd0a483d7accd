package com.privebex.android.truetarget.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Nested "engine" object of the details data; no part of it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyerVehicleDetailsEngineData implements Serializable {
}
