/*
 * Stand-in for JSR-179's javax.microedition.location.LocationException (no package serves the API):
 * thrown when no location provider can be had.
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
