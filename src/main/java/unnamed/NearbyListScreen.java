package unnamed;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// lists the ten stations closest to the current location fix

public final class NearbyListScreen extends TransitionScreen implements CommandListener, ScreenListener, ItemListener {



	private Label backCommand = null;
	// spinner frame size and frame count
	private static byte spinnerWidth = 32;
	private static byte spinnerHeight = 32;
	private static byte spinnerFrames = 8;
	// result rows mapped to their samples
	private Hashtable placeItems = new Hashtable();
	private KeyListener owner = null;
	private TransitionScreen resultsForm = null;
	private boolean selectionMade = false;
	// colors
	private int evenBackground = 0xFF567AE5;
	private int evenForeground = 0xFFA8BFEA;
	private int oddBackground = 0xFFD8DAEA;
	private int oddForeground = 0xFFD8DAEA;



	// NearbyListScreen() Constructor
	public NearbyListScreen(KeyListener outside) {

		// transition screen
		super(WidgetRenderer.copyLeftBounds(), 4, true, false, true, null, null, 300);

		// The screen hears its own show and hide events, which is where location updates are
		// started and stopped.
		setListener((ScreenListener) this);

		owner = outside;
	}

	// onScreenShown()
	public final void onScreenShown(TransitionScreen screen, boolean forward) {

		// the results screen needs no setup
		if (screen == resultsForm) {

			// Only the first screen gets the spinner, title and back label; the results screen is
			// filled by loadNearbyPlaces.
			return;
		}

		// rm app
		AppMidlet rm = AppMidlet.getInstance();

		// exception
		try {

			// check
			if (LocationService.isAvailable()) {

				// Location updates are requested only when the service is available; otherwise the
				// spinner shows with nothing requested.
				LocationService.addListener(this);
				LocationService.startUpdates();
			}

			TextItem title = new TextItem(UiAssets.blackText,
										  rm.getText(79), 17);

			backCommand = new Label(UiAssets.whiteText,
									rm.getText(5),
									3, this);

			// animated activity indicator
			TimedAnimation spinner =
				new TimedAnimation(100L, TimedAnimation.defaultFrame,
								   new TileSheet(Image.createImage("/activity.png"), spinnerWidth, spinnerHeight, spinnerFrames),
								   null);

			// append the components to the shown screen
			if (null != screen) {

				screen.append(spinner);

				screen.append(title);

				screen.append(backCommand);
			}
		} catch (Exception e) {

			// error msg
			showAlert(rm.getText(80));
			// Reached on any failure, such as a missing activity image, which throws before
			// anything is appended.
			return;
		}
	};


	/**
	 * Always unregisters from location updates. When the results screen hides, this screen closes
	 * too, and a made selection opens the route for the stored station.
	 */
	public final void onScreenHidden(TransitionScreen screen, boolean forward) {

		try {
			// unregister from location service
			LocationService.removeListener(this);

			// on hiding
			if (screen == resultsForm) {

				close();

				if (selectionMade == true) {

					// open route screen for selected station
					new RouteScreen((short) UserSettings.getFoundStation()).show();
					// hide map
					MainCanvas.mapView.setVisible(false);
				}
			}
		} catch (Exception e) {
		}

		// The components are rebuilt on every show, so they are dropped on every hide.
		removeAllChildren();
	}

	// unregisterSelf()
	public final void unregisterSelf() {

		try {
			LocationService.removeListener(this);
		} catch (Exception e) {
		}
	}

	// showErrorCode()
	public final void showErrorCode(int code) {

		AppMidlet rm = AppMidlet.getInstance();
		showAlert(rm.getText(81) + code);
	}

	// loadNearbyPlaces()
	public final void loadNearbyPlaces(ScheduleEntry entry) {

		// rm
		AppMidlet rm = AppMidlet.getInstance();

		// exception
		try {

			// Only fixes with a horizontal accuracy below 500 m build the list; others are ignored
			// and locating goes on.
			if (entry.index < 500) {

				LocationService.stopUpdates();

				// samples sorted by distance
				Vector keep = new Vector();

				// create the nearby places
				resultsForm = new TransitionScreen(WidgetRenderer.copyRightBounds(), 4, true, false, true, null, null, 300);

				// The results screen reports to this listener too, which is how its hiding closes
				// this screen.
				resultsForm.setListener((ScreenListener) this);

				TextItem title = new TextItem(UiAssets.blackText,
											  rm.getText(82), 20);
				// insert this item into the screen.
				resultsForm.append(title);

				double baseLatitude = entry.stop.latitude;

				double baseLongitude = entry.stop.longitude;

				// store a copy of the last fix with the raw timezone offset
				UserSettings.setLastFix("WGS84", baseLatitude, baseLongitude, entry.time,
										TimeZone.getDefault().getRawOffset());
				// add the items
				for (int i = 0; i < TransitNetwork.getStationCount(); i++) {

					// Station coordinates are held as strings; a value that does not parse aborts
					// the whole list through the catch below.
					double latitude = java.lang.Double.parseDouble(TransitNetwork.getStationLat(i));
					double longitude = java.lang.Double.parseDouble(TransitNetwork.getStationLon(i));

					Sample sample = new Sample(this);

					sample.count = i;

					sample.label = TransitNetwork.getStationName(i);

					// squared distance, sorted on insertion
					sample.weight  = ((69.1 * (latitude - baseLatitude)  * (69.1 * (latitude - baseLatitude)))
									  + (69.1 * (longitude - baseLongitude) * Math.cos(baseLatitude/57.3) * (69.1 * (longitude - baseLongitude) * Math.cos(baseLatitude/57.3))));

					// The weight stays squared so sorting needs no square root; 69.1 is miles per
					// degree of latitude, so a station 0.01 degree due north weighs 0.691 squared,
					// about 0.4775.
					insertSorted(keep, sample);
				}


				int maxLabel = 0;
				int maxValue = 0;

				TextFont font = UiAssets.blackText;

				// calculate the dimensions of the largest label and value
				for (int i = 0; i < 10; i++) {

					// Needs at least ten stations; with fewer, elementAt throws and the catch only
					// prints the trace.
					Sample sample = (Sample) keep.elementAt(i);
					// The square root is taken only for the ten rows shown, turning the weight
					// back into a distance.
					sample.weight = Math.sqrt(sample.weight);

					if (maxLabel < font.stringWidth(sample.label)) {

						maxLabel = font.stringWidth(sample.label);
					}

					// formatting dec, up to three figures
					String value = java.lang.Double.toString(sample.weight);
					// The point stays in s2 and its last character is dropped: "1.2345" gives " 1"
					// and ".234", cut to ".23" below.
					String s1 = " " + value.substring(0, value.indexOf("."));
					String s2 = value.substring(value.indexOf("."), value.length()-1);

					if (s2.length() < 3) {

						// Pads short fractions, so "3.0" gives "." and then ".00", shown as "
						// 3.00".
						while (s2.length() < 3) {

							s2 = s2 + "0";
						}
					}

					int newValue = font.stringWidth(s1 + s2.substring(0, 3) + " " +   AppMidlet.getInstance().getText(83));

					if (maxValue < newValue) {

						maxValue = newValue;
					}
				}

				// narrow the label column if both columns do not fit
				int layoutWidth = (maxLabel + 4 + maxValue > WidgetRenderer.copyRightBounds().width ?

								   (int) (WidgetRenderer.copyRightBounds().width * 0.60f) : maxLabel);

				// Labels get maxLabel unless both columns plus 4 overflow; then a 240 wide area
				// gives the labels 144.
				for (int i = 0; i < 10; i++) {

					Sample sample = (Sample) keep.elementAt(i);

					// formatting dec, up to three figures
					String value = java.lang.Double.toString(sample.weight);
					String s1 = " " + value.substring(0, value.indexOf("."));
					String s2 = value.substring(value.indexOf("."), value.length()-1);

					if (s2.length() < 3) {

						while (s2.length() < 3) {

							s2 = s2 + "0";
						}
					}

					// Formatted exactly as when measured, so every value fits maxValue.
					value = s1 + s2.substring(0, 3) + " " +  AppMidlet.getInstance().getText(83);

					// alternate colors by even/odd row
					int background = (((i%2) == 0) ? evenBackground : oddBackground);
					int foreground = (((i%2) == 0) ? evenForeground : oddForeground);

					// create the row item
					MarqueeItem item = new MarqueeItem(UiAssets.blackText,
							sample.label, null, value, null, sample.count,
							foreground, background, layoutWidth, this);
					resultsForm.append(item);

					// Lets onItemSelected map a row back to its station index.
					placeItems.put(item, sample);
				}

				relayout();

				resultsForm.show();
			}
		} catch (Exception e) {

			// trace
			e.printStackTrace();
		}
	}

	// showAlert()
	private static void showAlert(String str) {

		// alert
		new ConfirmDialog(str, (byte) 1,
						  UiAssets.blackText, UiAssets.whiteText,
						  null, 300).show();
	}

	// onCommand()
	public final boolean onCommand(Command command) {

		// back command
		if (command == backCommand) {

			// stop locating before leaving
			try {

				LocationService.stopUpdates();

				LocationService.removeListener(this);

				close();
			} catch (Exception e) {

				// msg
				e.printStackTrace();
			}
			// Consumed, so the base screen does not also act on back.
			return true;
		}

		// standard processing by the Screen
		return super.onCommand(command);
	}

	public final void onItemSelected(MarqueeItem item) {

		// Rows not in the map are ignored.
		if (placeItems.get(item) != null) {

			Sample sample = (Sample)placeItems.get(item);
			// pass the chosen station to the owner
			owner.onEvent(sample.count);
			// Both screens close after the owner is told; the results screen's hiding reads
			// selectionMade.
			resultsForm.close();
			close();
			selectionMade = true;
		}
	}

	public final void onItemDeselected(MarqueeItem item) {
	}

	// insertSorted(): keeps the vector ordered by weight
	private static void insertSorted(Vector target, Sample sample) {

		// Ascending weight. Once ten are held, a value above the largest is dropped, but smaller
		// ones still go in, so the first ten are always the ten smallest while the vector may grow
		// past ten.
		int count = target.size();

		// if empty, add sample
		if (count == 0) {

			target.addElement(sample);
			return;
		}

		if (count == 1) {

			// An equal weight goes after the existing one.
			double distanceSquared = ((Sample) target.firstElement()).weight;
			// if smaller
			target.insertElementAt(sample,

								   sample.weight < distanceSquared ? 0 : 1);
			return;
		}

		// binary search
		int lower = 0;
		int upper = count-1;

		double valueToInsert = sample.weight;

		double lowerValue = (((Sample) target.elementAt(lower)).weight);
		double upperValue = ((Sample) target.elementAt(upper)).weight;

		// insert before
		if (valueToInsert < lowerValue) {

			target.insertElementAt(sample, 0);
			return;
		}

		// insert after
		if (valueToInsert > upperValue) {

			// skip once ten entries are kept
			if (count >= 10) {

				return;
			}

			target.insertElementAt(sample, count);

			return;
		}

		// insert sorted
		while ((upper-lower) != 1) {

			// Here lowerValue <= value <= upperValue; the loop ends with lower and upper adjacent,
			// so inserting at upper keeps the order. With two elements the loop is skipped and the
			// sample goes to index 1.
			int mid = (upper + lower) / 2;

			double midValue = ((Sample) target.elementAt(mid)).weight;

			// insert in middle
			if (valueToInsert == midValue) {

				// An equal weight goes before the matching one.
				target.insertElementAt(sample, mid);
				return;
			}

			// if the value is greater go higher
			if (valueToInsert > midValue) {

				lower = mid;
			} else {

				upper = mid;
			}
		}

		target.insertElementAt(sample, upper);
	}
}
