package unnamed;

import java.util.Stack;

/**
 * Background action that finds a route from a start point and hands the result to the form.
 */
public final class TileLoadTask extends Action {
    private short tileX;
    private short tileY;
    private JourneyForm request;

    public TileLoadTask(short startX, short startY, JourneyForm form) {
        tileX = startX;
        tileY = startY;
        request = form;
    }

    public final void perform() {
        JourneyForm currentRequest;
        // Marks the form ready before the search so it can tell the work has begun.
        if (null != request) {
            (currentRequest = request).ready = true;
        }
        Stack history = (RouteFinder.create()).findRoute(tileX, tileY);
        if (null != request) {
            // History is stored before fetched is set, so a reader seeing fetched also sees the
            // result.
            request.history = history;
            request.fetched = true;
        }
    }
}
