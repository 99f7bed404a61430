/*
 * A charging stub as Gson parses it from StubHttp's detail reply, with helpers that turn its int
 * codes into answers. Each public supported method asks the private scan about one fixed
 * charge-type code.
 */
package com.altelor.location.model;

public class Stub {

    private int id;
    private String name;
    private String macAddress;
    private String powerTypeDesc;
    private String chargeTypeDesc;
    /**
     * Private and without a getter, so callers go through the supported methods. A null or empty
     * array means no charge type is supported.
     */
    private int[] chargeTypes;
    private int parkingLock;
    private int gunLock;
    private int gunNumber;
    private int gunAStatus;
    private int gunBStatus;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPowerTypeDesc() {
        return powerTypeDesc;
    }

    public String getChargeTypeDesc() {
        return chargeTypeDesc;
    }

    public int getParkingLock() {
        return parkingLock;
    }

    public int getGunLock() {
        return gunLock;
    }

    public int getGunNumber() {
        return gunNumber;
    }

    public int getGunAStatus() {
        return gunAStatus;
    }

    public int getGunBStatus() {
        return gunBStatus;
    }

    public String getGunStatusDesc(int status) {
        // Takes a value such as gunAStatus rather than reading a field. Any value other than 1 or
        // 2, including 0 from an absent field, maps to the third text.
        return status == 1 ? "空闲" : status == 2 ? "占用" : "离线";
    }

    /**
     * A linear scan. For example, chargeTypes [1,4] makes supported(4) true and supported(2)
     * false.
     */
    private boolean supported(int chargeType) {
        if (chargeTypes != null) {
            for (int t : chargeTypes) {
                if (t == chargeType) {
                    return true;
                }
            }
        }
        return false;
    }

    /** chargeTypes: 1 amount, 2 power, 3 time, 4 charge to full (as ActivityStubDetail sends them). */
    public boolean supportedChargeByAmount() {
        return supported(1);
    }

    public boolean supportedChargeByPower() {
        return supported(2);
    }

    public boolean supportedChargeByTime() {
        return supported(3);
    }

    public boolean supportedChargeToFull() {
        return supported(4);
    }
}
