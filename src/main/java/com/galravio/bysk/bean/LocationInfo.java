/*
 * Read-only latitude and longitude that onNavigation uses as the route's destination.
 */
package com.galravio.bysk.bean;

public class LocationInfo {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
