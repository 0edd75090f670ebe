/* Stand-in for the Baidu location SDK (not served by any registry): a located position with the
 * address found for it. */
package com.baidu.location;

public class BDLocation {
    final double latitude, longitude;
    String province, city, district;
    final Address address = new Address();

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return address.address;
    }

    public Address getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static class Address {
        public String address;
    }
}
