package unnamed;

/**
 * ItemListScreen lists one selectable entry per enabled
 * time zone slot, selecting the one of the user's
 * current time zone.
 */
public final class ItemListScreen
  extends ScreenHolder
{
	public SettingsScreen2 items;
	
	public ItemListScreen(TextFont style, UiComponent parent, SettingsScreen2 items) {
		super( style,parent );
		this.items = items;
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
				final UiComponent item = new StationNodeView( timeZones[i].priority, this );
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
