package unnamed;

/** Thrown by LocationService's static methods when isAvailable has not found the location API. */
public final class GpsException extends Exception {

    public GpsException(String message) {
        super(message);
    }
}
