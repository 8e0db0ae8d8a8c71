package unnamed;

/**
 * ItemListScreen lists one selectable entry per enabled
 * time zone slot, selecting the one of the user's
 * current time zone.
 */
public final class ItemListScreen
  extends ScreenHolder
{
	public RoutePlannerScreen planner;
	
	public ItemListScreen(TextFont style, UiComponent parent, RoutePlannerScreen planner) {
		super( style,parent );
		this.planner = planner;
	}

	/**
	 * Builds one view per enabled slot each time it runs; disabled slots get none.
	 */
	protected final void onDeactivate() {
		final TransitNetwork data = TransitNetwork.getInstance();
		final AdvertSlot [] timeZones = data.timeZones;

		final int targetTimeZone = UserSettings.getTimeZone();

		// create views
		for ( int i= 0; i < timeZones.length; ++i ) {
			if ( timeZones[i].enabled ) {
				// create
				final UiComponent item = new TimeZoneRow( timeZones[i].priority, this );
				item.append(new TextItem(UiAssets.blackText,timeZones[i].label));
				
				// make visible
				item.setVisible( true );

				// append to children
				addChild( item );	
			
				// Every slot whose priority equals the stored time zone is selected.
				if ( timeZones[i].priority == targetTimeZone )
					item.setSelected(true);
			}
		}
	}
}
