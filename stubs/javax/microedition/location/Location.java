/*
 * Stand-in for JSR-179's javax.microedition.location.Location (no package serves the API): one fix
 * made by the stand-in LocationProvider. Course and speed are not measured, so they are NaN.
 */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public float getCourse() {
        return Float.NaN;
    }

    public float getSpeed() {
        return Float.NaN;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
