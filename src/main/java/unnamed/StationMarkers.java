package unnamed;

/**
 * The map layer that SettingsScreen marks the home station on and makes bouncy: RouteLayer, and
 * AnimatedMarker on the other version's TubeMapScreen.
 */
public interface StationMarkers {
    void setFlags(int station, byte flags, boolean on);

    void setBounce(boolean bounce);
}
