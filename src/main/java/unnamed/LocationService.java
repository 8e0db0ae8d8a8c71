/*
 * Wraps the JSR-179 location API as a lazily created singleton that feeds position fixes to
 * NearbyListScreen listeners. isAvailable must succeed first, because each static method throws
 * GpsException while no instance exists. startUpdates spawns a thread for run, which picks a
 * provider and registers this object as its location listener; each valid fix then reaches
 * locationUpdated and is passed on as a ScheduleEntry. stopUpdates detaches the provider, calls
 * unregisterSelf on every listener and clears the running flag. Failures in run and an
 * out-of-service provider both end in stopUpdates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationService implements Lifecycle, Runnable, LocationListener {
    /**
     * Static so the static start and stop methods can test it; it is true from a thread start
     * until the next stopUpdates.
     */
    private static boolean running = false;
    private static LocationService instance;
    private Vector listeners;
    private LocationProvider provider;
    private VisibilityNotifier owner;
    /**
     * Serializes run, locationUpdated, providerStateChanged and the teardown inside stopUpdates.
     */
    private Object lock;

    private LocationService() {
        this.lock = new Object();
        this.listeners = new Vector();
        // Registers with the shared visibility notifier when one exists; pause and resume take no
        // action.
        VisibilityNotifier notifier = AnimatedCanvas.instance;
        if (this.owner != null) {
            this.owner.removeListener(this);
        }
        if (notifier != null) {
            notifier.addListener(this);
        }
        this.owner = notifier;
    }

    public static final boolean isAvailable() {
        // Creation is retried on each call until it succeeds: while the location version property
        // is absent or the constructor throws, instance stays null.
        if (instance == null) {
            try {
                if (System.getProperty("microedition.location.version") != null) {
                    instance = new LocationService();
                }
            } catch (Exception e) {
                instance = null;
            }
        }

        return null != instance;
    }

    public static void addListener(NearbyListScreen listener) throws GpsException {
        if (null == instance) {
            throw new GpsException("GPS system must be successfully queried before it can be used.");
        } else {
            instance.listeners.addElement(listener);
        }
    }

    public static void removeListener(NearbyListScreen listener) throws GpsException {
        if (null == instance) {
            throw new GpsException("GPS system must be successfully queried before it can be used.");
        } else {
            instance.listeners.removeElement(listener);
        }
    }

    public static void startUpdates() throws GpsException {
        if (null == instance) {
            throw new GpsException("GPS system must be successfully queried before it can be used.");
        } else {
            // Starts the worker thread at most once until stopUpdates clears running.
            if (!running) {
                new Thread(instance).start();
                running = true;
            }

        }
    }

    public static void stopUpdates() throws GpsException {
        if (null == instance) {
            throw new GpsException("GPS system must be successfully queried before it can be used.");
        } else {
            if (running) {
                // The monitor is reentrant, so run and providerStateChanged, which already hold
                // this lock, can call stopUpdates on the same thread without blocking.
                synchronized(instance.lock) {
                    if (instance.provider != null) {
                        try {
                            // A null listener detaches this object from the provider; a
                            // SecurityException is ignored so the rest of the teardown still runs.
                            instance.provider.setLocationListener(null, -1, -1, -1);
                        } catch (SecurityException e) {
                        }
                    }

                    instance.provider = null;
                    NearbyListScreen[] list = instance.snapshotListeners();

                    for(int i = 0; i < list.length; ++i) {
                        list[i].unregisterSelf();
                    }
                }

                running = false;
            }

        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void run() {
        synchronized(this.lock) {
            // Zero accuracy, response time and power values mean no requirement in JSR-179. Speed
            // and course are required, which may leave no matching provider; hence the retry with
            // null criteria, which accepts any provider.
            Criteria crit = new Criteria();
            crit.setHorizontalAccuracy(0);
            crit.setVerticalAccuracy(0);
            crit.setPreferredResponseTime(0);
            crit.setPreferredPowerConsumption(0);
            crit.setCostAllowed(true);
            crit.setSpeedAndCourseRequired(true);
            crit.setAltitudeRequired(false);
            crit.setAddressInfoRequired(false);
            NearbyListScreen[] list = this.snapshotListeners();

            try {
                this.provider = LocationProvider.getInstance(crit);
                if (this.provider == null) {
                    this.provider = LocationProvider.getInstance(null);
                }

                // The three -1 arguments ask for the provider's default interval, timeout and
                // maximum age.
                this.provider.setLocationListener(this, -1, -1, -1);
            } catch (LocationException e) {
                // Listeners learn the cause through showErrorCode: 2 for a SecurityException, and
                // 1 for a LocationException or any other failure.
                for(int i = 0; i < list.length; ++i) {
                    list[i].showErrorCode(1);
                }

                try {
                    this.provider = null;
                    stopUpdates();
                } catch (GpsException ignored) {
                }
            } catch (SecurityException e) {
                for(int i = 0; i < list.length; ++i) {
                    list[i].showErrorCode(2);
                }

                try {
                    this.provider = null;
                    stopUpdates();
                } catch (GpsException ignored) {
                }
            } catch (Exception e) {
                for(int i = 0; i < list.length; ++i) {
                    list[i].showErrorCode(1);
                }

                try {
                    this.provider = null;
                    stopUpdates();
                } catch (GpsException ignored) {
                }
            }

        }
    }

    public final void locationUpdated(LocationProvider provider, Location location) {
        synchronized(this.lock) {
            if (location.isValid()) {
                ScheduleEntry gpsData = new ScheduleEntry();
                // The float course, speed and horizontal accuracy are truncated to int through
                // Double.intValue, so a speed of 3.9 becomes 3 and a NaN course becomes 0.
                gpsData.changes = (new Double(location.getCourse())).intValue();
                gpsData.speed = (new Double(location.getSpeed())).intValue();
                gpsData.time = location.getTimestamp();
                QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
                gpsData.stop = new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude());
                gpsData.index = (new Double(coordinates.getHorizontalAccuracy())).intValue();
                NearbyListScreen[] list = this.snapshotListeners();

                for(int i = 0; i < list.length; ++i) {
                    list[i].loadNearbyPlaces(gpsData);
                }
            }

        }
    }

    public final void providerStateChanged(LocationProvider provider, int newState) {
        synchronized(this.lock) {
            this.snapshotListeners();
            switch(newState) {
                // 3 is LocationProvider.OUT_OF_SERVICE, which clears provider and stops updates;
                // other states change nothing.
                case 3:
                    try {
                        instance.provider = null;
                        stopUpdates();
                    } catch (Exception e) {
                    }
                default:
            }
        }
    }

    /**
     * Callers loop over this copy, so a listener added or removed during the callbacks does not
     * disturb the loop.
     */
    private NearbyListScreen[] snapshotListeners() {
        NearbyListScreen[] list = new NearbyListScreen[this.listeners.size()];
        this.listeners.copyInto(list);
        return list;
    }
}
