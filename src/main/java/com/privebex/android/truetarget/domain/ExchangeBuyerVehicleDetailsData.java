/*
 * Carries a vehicle's detail block as Jackson reads it: title, equipment list, engine data,
 * colors, location and a few plain strings. Each JSON key is bound to one field by @JsonProperty,
 * and keys with no matching field are dropped, so the object holds only what the payload names.
 * Nested objects and the equipment list are stored and handed back as the same references, so a
 * caller that edits them also changes this object. mileage is the only primitive, and it reads 0
 * when its key is absent.
 */
package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.domain.options.VehicleColor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeBuyerVehicleDetailsData implements Serializable{
    /**
     * title holds an ExchangeBuyVehicleTitle object, not a display string.
     * ExchangeBuyerVehicle.getTitle, by contrast, builds text.
     */
    @JsonProperty("title")
    private ExchangeBuyVehicleTitle title;

    @JsonProperty("optional_equipment")
    private List<ExchangeOptionalEquipmentData> optional_equipment;

    /**
     * cylinders and capacity are kept as the strings sent, so any arithmetic on them needs parsing
     * first.
     */
    @JsonProperty("cylinders")
    protected String cylinders;

    @JsonProperty("capacity")
    protected String capacity;

    /**
     * title_status sits one level down here, inside the ExchangeBuyerVehicleDataAttributes object
     * under vehicle_attributes. Reading it means calling getVehicle_attributes() and then
     * getTitle_status(), with a null check on the first result.
     */
    @JsonProperty("vehicle_attributes")
    protected ExchangeBuyerVehicleDataAttributes vehicle_attributes;

    /**
     * engine and engine_name are separate keys: the first is a nested object and the second a
     * plain string, and each is filled independently of the other.
     */
    @JsonProperty("engine")
    private ExchangeBuyerVehicleDetailsEngineData engine;

    @JsonProperty("engine_name")
    protected String engine_name;

    @JsonProperty("fuel_type")
    private String fuel_type;

    @JsonProperty("mileage")
    private int mileage;

    /**
     * exterior_color and interior_color use the same keys and type as in ExchangeBuyerVehicle, so
     * colors read from either class can be handled the same way.
     */
    @JsonProperty("exterior_color")
    protected VehicleColor exteriorColorList;

    @JsonProperty("interior_color")
    protected VehicleColor interiorColorList;

    @JsonProperty("dealership_name")
    private String dealership_name;


    /**
     * super_generics is a nested ExchangeSuperGenerics that holds the navigation, interior_type
     * and stereo strings.
     */
    @JsonProperty("super_generics")
    protected ExchangeSuperGenerics super_generics;

    @JsonProperty("vehicle_location")
    protected ExchangeBuyAuctionVehicleLocation vehicle_location;

    public ExchangeBuyAuctionVehicleLocation getVehicle_location() {
        return vehicle_location;
    }

    public void setVehicle_location(ExchangeBuyAuctionVehicleLocation vehicle_location) {
        this.vehicle_location = vehicle_location;
    }

    public String getEngine_name() {
        return engine_name;
    }

    public void setEngine_name(String engine_name) {
        this.engine_name = engine_name;
    }

    public ExchangeBuyerVehicleDataAttributes getVehicle_attributes() {
        return vehicle_attributes;
    }

    public void setVehicle_attributes(ExchangeBuyerVehicleDataAttributes vehicle_attributes) {
        this.vehicle_attributes = vehicle_attributes;
    }

    public ExchangeBuyVehicleTitle getTitle() {
        return title;
    }

    public void setTitle(ExchangeBuyVehicleTitle title) {
        this.title = title;
    }

    public List<ExchangeOptionalEquipmentData> getOptional_equipment() {
        return optional_equipment;
    }

    public void setOptional_equipment(List<ExchangeOptionalEquipmentData> optional_equipment) {
        this.optional_equipment = optional_equipment;
    }

    public String getCylinders() {
        return cylinders;
    }

    public void setCylinders(String cylinders) {
        this.cylinders = cylinders;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public ExchangeBuyerVehicleDetailsEngineData getEngine() {
        return engine;
    }

    public void setEngine(ExchangeBuyerVehicleDetailsEngineData engine) {
        this.engine = engine;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public VehicleColor getExteriorColorList() {
        return exteriorColorList;
    }

    public void setExteriorColorList(VehicleColor exteriorColorList) {
        this.exteriorColorList = exteriorColorList;
    }

    public VehicleColor getInteriorColorList() {
        return interiorColorList;
    }

    public void setInteriorColorList(VehicleColor interiorColorList) {
        this.interiorColorList = interiorColorList;
    }

    public ExchangeSuperGenerics getSuper_generics() {
        return super_generics;
    }

    public void setSuper_generics(ExchangeSuperGenerics super_generics) {
        this.super_generics = super_generics;
    }

    public String getDealership_name() {
        return dealership_name;
    }

    public void setDealership_name(String dealership_name) {
        this.dealership_name = dealership_name;
    }
}
