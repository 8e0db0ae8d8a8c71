/*
 * Stand-in for JSR-179's javax.microedition.location.LocationProvider (no package serves the API), the
 * phone's location device. The position comes from settings: the system properties location.latitude
 * and location.longitude (degrees, WGS84) and, optionally, location.accuracy (metres; unknown when
 * unset). With no latitude and longitude set the device has no fix and getInstance throws
 * LocationException. A set listener gets a fix at once and then one every interval seconds (1 when
 * the interval is -1, the default) until another listener, or null, is set.
 */
package javax.microedition.location;

public class LocationProvider {
    private final QualifiedCoordinates position;
    private volatile LocationListener listener;

    private LocationProvider(QualifiedCoordinates position) {
        this.position = position;
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        String accuracy = System.getProperty("location.accuracy");
        if (latitude == null || longitude == null) {
            throw new LocationException("no position fix");
        }
        return new LocationProvider(new QualifiedCoordinates(Double.parseDouble(latitude),
                Double.parseDouble(longitude), accuracy == null ? Float.NaN : Float.parseFloat(accuracy)));
    }

    public void setLocationListener(final LocationListener newListener, int interval, int timeout,
            int maxAge) {
        listener = newListener;
        if (newListener == null) {
            return;
        }
        final long pause = 1000L * (interval > 0 ? interval : 1);
        new Thread() {
            public void run() {
                while (listener == newListener) {
                    newListener.locationUpdated(LocationProvider.this,
                            new Location(position, System.currentTimeMillis()));
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }
}
