/*
 * Stand-in for JSR-179's javax.microedition.location.LocationListener (no package serves the API):
 * what a LocationProvider reports fixes and state changes to.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
