/*
 * Runs one route search between two stations and hands the outcome to a route planner screen by
 * setting its fields: ready before the search, and levels, model and finished after it.
 */
package unnamed;

public final class RouteLoadTask extends Action {
    private RoutePlannerScreen listener;
    private short fromStation;
    private short toStation;
    private boolean forceRefresh;
    private int mapId;
    
    public RouteLoadTask(short from, short to, boolean forceRefresh, int currentMap, RoutePlannerScreen listener) {
        this.fromStation = from;
        this.toStation = to;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
        this.mapId = currentMap;
    }
    
    public final void perform() {
        if (null != this.listener) {
            // ready is set before the possibly slow search starts; finished is set only once
            // levels and model are in place.
            this.listener.ready = true;
        }
        
        QueueNode[] result = null;
        
        try {
            result = TransitNetwork.getInstance().findRoute(this.fromStation, this.toStation, this.forceRefresh, mapId);
        } catch (Exception e) {
            // Any exception from the search is handled exactly like a search that found no route.
            result = null;
        }
        
        if (null != this.listener) {
            // A null or empty route shows a notice dialog with the planner as its listener. The
            // fields are still updated, and model is null only for a null result, not for an empty
            // one.
            if (null == result || 0 == result.length) {
                new ConfirmDialog(AppMidlet.getInstance().getText(0x36), (byte)1, UiAssets.blackText, UiAssets.whiteText, this.listener, 300).show();
            }
            this.listener.levels = result;
            this.listener.model = null == result ? null : new ItemGroupIndex(result);
            this.listener.finished = true;
        }
    }
}
