/*
 * Stand-in for JSR-179's javax.microedition.location.Criteria (no package serves the API): what the
 * app asks of a location provider. The stand-in device has a single provider, which is handed out
 * whatever is asked, so the setters keep nothing.
 */
package javax.microedition.location;

public class Criteria {

    public void setHorizontalAccuracy(int accuracy) {
    }

    public void setVerticalAccuracy(int accuracy) {
    }

    public void setPreferredResponseTime(int time) {
    }

    public void setPreferredPowerConsumption(int level) {
    }

    public void setCostAllowed(boolean costAllowed) {
    }

    public void setSpeedAndCourseRequired(boolean required) {
    }

    public void setAltitudeRequired(boolean required) {
    }

    public void setAddressInfoRequired(boolean required) {
    }
}
