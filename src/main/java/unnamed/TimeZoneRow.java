package unnamed;

/**
 * A <code>TimeZoneRow</code> is a <code>StackLayout</code> for a time zone which,
 * when chosen, hands the time zone over to the settings of its <code>ItemListScreen</code>.
 */
public final class TimeZoneRow extends StackLayout {

	private int timeZone;
	private ItemListScreen link;
	
	public TimeZoneRow(int timeZone, ItemListScreen screen) {
		this.timeZone = timeZone;
		link = screen;
	}

	public final boolean isInteractive() {
		return true;
	}
	
	public final boolean handleEvent(GameInputCanvas touch, int dt) {
		boolean result;
		
		// first attempt to handle the event as if we are in the middle of a layout
		if(result = super.handleEvent(touch, dt))
			return result;
		
		DragTracker drag = touch.getDragSnapshot();
		boolean tapped = false;
		// Only a tap that handlePointer accepts counts, so taps outside this node are ignored.
		if(null != drag && drag.isTap() && handlePointer(drag)) {
			tapped = true;
		}
		// A tap selects the node and activates it in the same event.
		if(!selected && tapped) {
			setSelected(true);
		}
		
		// 14 is the fire key
		if(selected && touch.consumeKeyPress(14) || tapped) {
			if(null != link) {
				ItemListScreen dashboard = link;
				// Without settings, the time zone is not stored but the event is still consumed.
				if(null != dashboard.planner) {
					UserSettings.setTimeZone(timeZone);
					RoutePlannerScreen planner = dashboard.planner;
					planner.dirty = true;
					planner.zoneButton.setText(TransitNetwork.getInstance().getTimeZone(timeZone).label);
					planner.transitionTo(planner.zoneScreen, planner);
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
