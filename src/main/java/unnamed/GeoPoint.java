/*
 * Mutable pair of latitude and longitude doubles, set by the constructor.
 */
package unnamed;

public final class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double mapLatitude, double mapLongitude) {
        latitude = mapLatitude;
        longitude = mapLongitude;
    }
}
