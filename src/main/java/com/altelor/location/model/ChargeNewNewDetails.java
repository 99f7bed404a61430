/*
 * Full detail of one charging station as Gson parses it from ChargeDetailDao's data. It holds
 * fixed info, coordinates and prices as numbers, usable counts per equipment type, a price
 * schedule by time span, and the connectors of each equipment type. Fields are filled from
 * matching JSON names: absent strings and lists stay null and absent numbers stay 0, so callers
 * must null-check the lists before iterating. Gson's double parsing accepts a quoted number such
 * as "118.1", but non-numeric text fails the whole parse.
 */
package com.altelor.location.model;

import java.io.Serializable;
import java.util.List;

public class ChargeNewNewDetails {

    private String stationName;
    private String address;
    private String remark;
    private double stationLat;
    private double stationLng;
    private String mainPicture;
    /**
     * pictures is a single string, not a list, so splitting it into several images is left to the
     * caller.
     */
    private String pictures;
    private String parkFeeTypeName;
    private String businessHours;
    /**
     * distance stays text even though the prices here are doubles.
     */
    private String distance;
    private double elecPrice;
    private double servicePrice;
    private double costPrice;
    /**
     * currentStationPrice is kept as text, separate from the numeric elecPrice and servicePrice.
     */
    private String currentStationPrice;
    private int equipmentType1UsableCount;
    private int equipmentType1UnusableCount;
    private int equipmentType2UsableCount;
    private int equipmentType2UnusableCount;
    /**
     * null when the reply omits the key.
     */
    private List<StationPriceListBean> stationPriceList;
    /**
     * Both equipment lists use EquipmentTypeListBean, so the list a connector sits in is the only
     * sign of its type.
     */
    private List<EquipmentTypeListBean> equipmentType1List;
    private List<EquipmentTypeListBean> equipmentType2List;

    public String getStationName() {
        return stationName;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public double getStationLat() {
        return stationLat;
    }

    public double getStationLng() {
        return stationLng;
    }

    public String getMainPicture() {
        return mainPicture;
    }

    public String getPictures() {
        return pictures;
    }

    public String getParkFeeTypeName() {
        return parkFeeTypeName;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getDistance() {
        return distance;
    }

    public double getElecPrice() {
        return elecPrice;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public String getCurrentStationPrice() {
        return currentStationPrice;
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

    public List<StationPriceListBean> getStationPriceList() {
        return stationPriceList;
    }

    public List<EquipmentTypeListBean> getEquipmentType1List() {
        return equipmentType1List;
    }

    public List<EquipmentTypeListBean> getEquipmentType2List() {
        return equipmentType2List;
    }

    /**
     * One time span of the price schedule, carrying its own electricity and service prices.
     */
    public static class StationPriceListBean implements Serializable {
        private String startTime;
        private String endTime;
        /**
         * isCurrent is kept as an int flag, so a JSON true or false in this field makes Gson
         * reject the reply.
         */
        private int isCurrent;
        /**
         * These per-span prices are separate from the station-level elecPrice and servicePrice.
         */
        private double elecPrice;
        private double servicePrice;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getIsCurrent() {
            return isCurrent;
        }

        public double getElecPrice() {
            return elecPrice;
        }

        public double getServicePrice() {
            return servicePrice;
        }
    }

    /**
     * One connector of a station, used by both equipment type lists.
     */
    public static class EquipmentTypeListBean implements Serializable {
        private String connectorId;
        private String connectorName;
        private String equipmentName;
        private String equipmentTypeName;
        private String nationalStandardName;
        private String parkNo;
        /**
         * power is text, unlike the numeric prices, so any unit or formatting from the server is
         * kept as is.
         */
        private String power;
        /**
         * status holds the numeric state and statusName its display text, and nothing here keeps
         * the two consistent.
         */
        private int status;
        private String statusName;

        public String getConnectorId() {
            return connectorId;
        }

        public String getConnectorName() {
            return connectorName;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public String getEquipmentTypeName() {
            return equipmentTypeName;
        }

        public String getNationalStandardName() {
            return nationalStandardName;
        }

        public String getParkNo() {
            return parkNo;
        }

        public String getPower() {
            return power;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusName() {
            return statusName;
        }
    }
}
