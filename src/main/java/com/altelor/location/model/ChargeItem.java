/*
 * One charging station in a list, with coordinates, prices and distance all kept as text. The JSON
 * constructor reads every field with optString or optInt, so a missing key leaves "" or 0 instead
 * of throwing. When Gson builds items inside MapModelListDao, this constructor is bypassed because
 * there is no no-arg constructor. In that case fields come straight from matching JSON names, and
 * absent strings stay null. The class is Serializable, so an item can be put into an Intent or
 * Bundle.
 */
package com.altelor.location.model;

import org.json.JSONObject;

import java.io.Serializable;

public class ChargeItem implements Serializable {

    private String stationId;
    private String stationName;
    private String address;
    private String stationLat;
    private String stationLng;
    private String mainPicture;
    private String stationTypeName;
    private String parkFeeTypeName;
    private String businessHours;
    private String elecPrice;
    private String servicePrice;
    private String costPrice;
    private String distance;
    /**
     * Counts come in usable and unusable pairs for equipment type 1 and type 2.
     */
    private int equipmentType1UsableCount;
    private int equipmentType1UnusableCount;
    private int equipmentType2UsableCount;
    private int equipmentType2UnusableCount;

    /**
     * json must not be null. On Android's org.json, optString turns a JSON null into the text
     * "null", not "".
     */
    public ChargeItem(JSONObject json) {
        stationId = json.optString("stationId");
        stationName = json.optString("stationName");
        address = json.optString("address");
        stationLat = json.optString("stationLat");
        stationLng = json.optString("stationLng");
        mainPicture = json.optString("mainPicture");
        stationTypeName = json.optString("stationTypeName");
        parkFeeTypeName = json.optString("parkFeeTypeName");
        businessHours = json.optString("businessHours");
        elecPrice = json.optString("elecPrice");
        servicePrice = json.optString("servicePrice");
        costPrice = json.optString("costPrice");
        distance = json.optString("distance");
        // optInt also accepts numeric strings such as "3", and gives 0 for absent or non-numeric
        // values.
        equipmentType1UsableCount = json.optInt("equipmentType1UsableCount");
        equipmentType1UnusableCount = json.optInt("equipmentType1UnusableCount");
        equipmentType2UsableCount = json.optInt("equipmentType2UsableCount");
        equipmentType2UnusableCount = json.optInt("equipmentType2UnusableCount");
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Latitude and longitude stay strings, so they must be converted before building a map
     * position, and they can be "" when absent.
     */
    public String getStationLat() {
        return stationLat;
    }

    public String getStationLng() {
        return stationLng;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public String getStationTypeName() {
        return stationTypeName;
    }

    public String getParkFeeTypeName() {
        return parkFeeTypeName;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getElecPrice() {
        return elecPrice;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getDistance() {
        return distance;
    }

    public int getEquipmentType1UsableCount() {
        return equipmentType1UsableCount;
    }

    public int getEquipmentType1UnusableCount() {
        return equipmentType1UnusableCount;
    }

    public int getEquipmentType2UsableCount() {
        return equipmentType2UsableCount;
    }

    public int getEquipmentType2UnusableCount() {
        return equipmentType2UnusableCount;
    }
}
