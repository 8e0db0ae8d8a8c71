package unnamed;

// station selection screen

public final class ActionScreen extends FindStationMenu implements DialogListener {

	// *************** Variables ***************
	private Label okCommand = new Label(UiAssets.whiteText,
								  AppMidlet.getInstance().getText(26),
								  17, this);


	// *************** Constructor ***************

	// ActionScreen()
	public ActionScreen(TextFont font, UiComponent screen, RouteLayer map, MainCanvas canvas) {

		super(font, screen, map, canvas);
	}


	// *************** Methods ***************

	// onEvent(): a station was chosen
	public final void onEvent(int station) {

		// dispose the selection form
		if (null != activeDialog) {

			// The selection form is closed before the route is shown.
			activeDialog.close();
		}

		// set the destination
		UserSettings.setFoundStation(station);

		// show the route
		parentView.updateFlags(station, (byte) 16, true, true);

		if (null != observer) {

			observer.refreshMap();
		}

		// hide the map while the dialog is shown
		MainCanvas.mapView.setVisible(false);

		// instructions
		new ConfirmDialog(
				AppMidlet.getInstance().getText(28),
				(byte) 6,
				UiAssets.blackText, UiAssets.whiteText,
				this, 300).show();
	}

	// onCommand()
	public final boolean onCommand(Command command) {

		// open the selection form
		if (findButton == command) {

			// Kept in activeDialog so onEvent can close it when a station is picked.
			activeDialog = new ItemSelectForm(this, false);
			activeDialog.show();

			return true;
		}

		if (okCommand == command) {

			return true;
		}

		// Other commands are reported unhandled rather than passed to the base menu.
		return false;
	}

	// onCancel()
	public final void onCancel() {

		// hide the map
		MainCanvas.mapView.setVisible(false);
	}


	// *************** DialogListener Methods ***************
	
	// onDialogResult()
	public final void onDialogResult(ConfirmDialog source, byte status) {

		if (status == 2) {

			// Status 2 shows the error for the stored station and leaves the map hidden; any other
			// result shows the map again.
			MainCanvas.showError(UserSettings.getFoundStation());
			return;
		}

		MainCanvas.mapView.setVisible(true);
	}
}
