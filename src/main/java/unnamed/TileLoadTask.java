/*
 * Queued action that computes a route between two station numbers and gives the resulting stack to
 * a journey form, setting ready before the search and fetched after.
 */
package unnamed;

import java.util.Stack;

public final class TileLoadTask extends Action {
    private short fromStation;
    private short toStation;
    private JourneyForm request;

    public TileLoadTask(short from, short to, JourneyForm form) {
        fromStation = from;
        toStation = to;
        request = form;
    }

    public final void perform() {
        if (null != request) {
            request.ready = true;
        }
        Stack history = (RouteFinder.create()).findRoute(fromStation, toStation);
        if (null != request) {
            request.history = history;
            request.fetched = true;
        }
    }
}
