package com.baidu.location;

/**
 * Stand-in for the location SDK's fix: a plain bean (Gson round-trips it). With no fix, latitude
 * and longitude are both 0.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String district;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
