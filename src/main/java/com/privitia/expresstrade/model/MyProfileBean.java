package com.privitia.expresstrade.model;

/**
 * A user's profile (car owner or cargo owner). vehicleType is a 1-based position in the car-type
 * list, state is the certification state (1 may apply, 2 and 3 under review, 4 verified) and
 * companyNature a code from 0 (not set) to 5. Pictures are paths relative to fileRoot.
 */
public class MyProfileBean {
    private String nickname;
    private String account;
    private String portrait;
    private String routeText;
    private String companyName;
    private String companyAddress;
    private int companyNature;
    private String companyOffice;
    private String businessLicence;
    private String businessCard;
    private String idCardFront;
    private String plateNumber;
    private String vehicleType;
    private String specLong;
    private String specWidth;
    private String specHeight;
    private String vehicleLicence;
    private String drivingLicence;
    private int state;

    public String getNickname() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getRouteText() {
        return routeText;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public int getCompanyNature() {
        return companyNature;
    }

    public String getCompanyOffice() {
        return companyOffice;
    }

    public String getBusinessLicence() {
        return businessLicence;
    }

    public String getBusinessCard() {
        return businessCard;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getSpecLong() {
        return specLong;
    }

    public String getSpecWidth() {
        return specWidth;
    }

    public String getSpecHeight() {
        return specHeight;
    }

    public String getVehicleLicence() {
        return vehicleLicence;
    }

    public String getDrivingLicence() {
        return drivingLicence;
    }

    public int getState() {
        return state;
    }
}
