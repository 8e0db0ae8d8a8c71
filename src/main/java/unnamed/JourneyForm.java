/*
 * Runs the journey planner form. It builds start, end and find-route buttons from the stored stop
 * ids, opens one shared StationFinderScreen to pick a stop, and takes the choice back through
 * setStop. Pressing find saves the stop pair, clears the ready and fetched flags, registers for
 * per-frame ticks and queues a TileLoadTask on a background TaskQueueThread. onTick then waits for
 * ready to show the busy overlay. It then waits for fetched to stop ticking, shut the thread down
 * and pass history and both stops to a lazily built RouteResultScreen. This class only ever resets
 * ready and fetched to false and reads them in onTick.
 */
package unnamed;

import java.util.Stack;

public final class JourneyForm extends ScreenHolder implements ActionHandler, CommandListener, TickListener {
   private AnimatedMarker host = null;
   private TextLabel header = null;
   private Label startButton = null;
   private Label endButton = null;
   private Label findButton = null;
   private StationFinderScreen stopPicker = null;
   private RouteResultScreen resultsForm = null;
   /**
    * Stop ids, where -1 means not chosen yet; this decides the button labels, which button starts
    * selected and whether a search is allowed.
    */
   short startStop = -1;
   short endStop = -1;
   boolean useCache = true;
   /**
    * Set by setStop so the next rebuild keeps the stops just picked instead of reloading the last
    * saved search; the rebuild clears it again.
    */
   private boolean stopChanged = false;
   public boolean ready;
   /**
    * Tick state: 0 waits for ready, 1 waits for fetched.
    */
   private byte state = 0;
   public boolean fetched;
   public Stack history;
   /**
    * Created on the first find and shut down and dropped once results arrive, so each search runs
    * on a fresh thread.
    */
   private TaskQueueThread routeTask;

   public JourneyForm(TextFont font, UiComponent content, AnimatedMarker host) {
      super(font, content);
      this.host = host;
      this.history = null;
   }

   protected final void onDeactivate() {
      // The saved pair from the last search fills both stops unless a stop was just picked; after
      // picking a new start, for example, neither saved value is reapplied.
      short[] lastSearch = AppSettings.loadLastSearch();
      if(null != lastSearch && !this.stopChanged) {
         this.startStop = lastSearch[0];
         this.endStop = lastSearch[1];
      }

      TextFont buttonFont = MapResources.getWhiteBoldFont();
      this.header = new TextLabel(this.display, "Provide your journey details below:", 3);
      this.addChild(this.header);
      String startLabel;
      if(-1 == this.startStop) {
         startLabel = "Choose Start \u00bb";
      } else {
         startLabel = new StringBuffer().append("From ").append(RouteFinder.create().stationName(this.startStop)).toString();
      }

      this.startButton = new Label(buttonFont, startLabel, 1, this);
      this.addChild(this.startButton);
      // Exactly one button starts selected, the first step not yet done: start when no start stop
      // is set, end when only the end is missing, find when both are set.
      this.startButton.setSelected(-1 == this.startStop);
      String endLabel;
      if(-1 == this.endStop) {
         endLabel = "Choose End \u00bb";
      } else {
         endLabel = new StringBuffer().append("To ").append(RouteFinder.create().stationName(this.endStop)).toString();
      }

      this.endButton = new Label(buttonFont, endLabel, 1, this);
      this.addChild(this.endButton);
      this.endButton.setSelected(-1 != this.startStop && -1 == this.endStop);
      this.findButton = new Label(buttonFont, "Find Route \u00bb", 1, this);
      this.addChild(this.findButton);
      this.findButton.setSelected(-1 != this.startStop && -1 != this.endStop);
      // The relayout is skipped while root is still null.
      if(null != this.root) {
         this.root.invalidate();
      }

      this.stopChanged = false;
   }

   /**
    * Removes the four children added by onDeactivate, so the next rebuild does not stack a second
    * set of buttons.
    */
   protected final void onActivate() {
      this.removeChild(this.header);
      this.removeChild(this.startButton);
      this.removeChild(this.endButton);
      this.removeChild(this.findButton);
   }

   StationFinderScreen getStopPicker() {
      if(null == this.stopPicker) {
         this.stopPicker = new StationFinderScreen(this.display, this.root, this);
      }

      return this.stopPicker;
   }

   RouteResultScreen getResultsForm() {
      // live only matters when the results screen is first built; later searches reuse that screen
      // and get liveMode set directly in onTick.
      boolean live = this.useCache || null == AppSettings.loadLastSearch();
      if(null == this.resultsForm) {
         this.resultsForm = new RouteResultScreen(this.display, this.root, this.host, live, this);
      }

      return this.resultsForm;
   }

   public final boolean onCommand(Command item) {
      if(this.startButton == item) {
         StationFinderScreen picker = this.getStopPicker();
         // pendingSearch on the shared picker is true when choosing the start and false when
         // choosing the end.
         picker.pendingSearch = true;
         this.transitionTo(this, picker);
         return true;
      } else if(this.endButton == item) {
         StationFinderScreen picker = this.getStopPicker();
         picker.pendingSearch = false;
         this.transitionTo(this, picker);
         return true;
      } else if(this.findButton == item) {
         // The same stop for both ends, or an unset stop (-1), is refused before any lookup starts.
         if(this.startStop != this.endStop && -1 != this.startStop && -1 != this.endStop) {
            short start = this.startStop;
            short end = this.endStop;
            if(null == this.routeTask) {
               this.routeTask = new TaskQueueThread();
               this.routeTask.start();
            }

            short[] search = new short[2];
            search[0] = start;
            search[1] = end;
            // Saving before the search means a later rebuild of this form shows these stops again.
            AppSettings.saveLastSearch(search);
            // The flags are cleared before ticking starts, so values left from an earlier search
            // cannot skip the wait.
            this.state = 0;
            this.fetched = false;
            this.ready = false;
            TickScheduler.scheduleEveryFrame(this);
            // From here, progress is followed only through onTick polling the flags.
            this.routeTask.enqueue(new TileLoadTask(start, end, this));
         } else {
            MessageDialog dialog = new MessageDialog("Your start and end points are the same. Please specify a different start or end location.", (byte)1, MapResources.blackPlainFont, MapResources.whiteBoldFont, this, 300);
            dialog.show();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs every frame while registered; ready must come before fetched, because fetched is checked
    * only in state 1.
    */
   public final void onTick() {
      switch(this.state) {
      case 0:
         if(this.ready) {
            BusyOverlay.show();
            this.state = 1;
            return;
         }
         break;
      case 1:
         if(this.fetched) {
            // Unregistering first ends the polling; state goes back to 0 so a later search starts
            // from the first wait.
            TickScheduler.remove(this);
            BusyOverlay.hide();
            this.routeTask.shutdown();
            this.routeTask = null;
            RouteResultScreen results = this.getResultsForm();
            results.path = this.history;
            results.startStation = this.startStop;
            results.endStation = this.endStop;
            // liveMode is set again on every search because the live constructor argument applied
            // only when the screen was created.
            results.liveMode = this.useCache;
            this.transitionTo(this, results);
            this.state = 0;
         }
      }

   }

   /**
    * Stores a picked stop in the start or end slot and marks the change so the rebuild keeps it.
    * It then moves from the picker back to this form.
    */
   public final void setStop(short stop, boolean isStart) {
      if(isStart) {
         this.startStop = stop;
      } else {
         this.endStop = stop;
      }

      this.stopChanged = true;
      this.transitionTo(this.getStopPicker(), this);
   }

   public final void onReset() {
   }

   public final void onEvent(MessageDialog dialog, byte result) {
   }
}
