package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows an image with a caption on a screen. A key sequence or a tap gesture
 * reveals the profile and revision.
 */
public final class ProfileOverlay implements Scorer {
	private UiComponent screen;
	private int pressCount; // keycount
	private TextLabel profileLabel;
	private TextLabel revLabel;
	private boolean showProfile;

	/*
	 Tracks a tap sequence on the screen corners:
	 top left, bottom right, top right, bottom left
	 */
	private LaunchConfirmHandler touchState;
	private int phase;

	public ProfileOverlay(final TextFont font, final UiComponent screen, final Image flashImage,
		   String PROFILE,  boolean showProfile) {
		// The showProfile argument is ignored; this constructor always passes true, so the profile
		// and revision labels are always built.
		this(font, null, null, null, null, screen, flashImage, PROFILE, null, null, true);
	}

	/**
	 * Constructs a ProfileOverlay with the specified components.
	 *
	 * @param bigFont the font to use for text
	 * @param screen normally, this should be whatever element the overlay is on top of
	 * @param flashImage the image to draw on top of the screen area
	 * @param PROFILE the caption shown below the image
	 */
	private ProfileOverlay(final TextFont bigFont, final TextFont mediumFont, final TextFont smallFont,
			final TextFont mediumBoldFont, final TextFont smallBoldFont, final UiComponent screen,
			final Image flashImage, final String PROFILE,
			final String svnRevision, final String buildTimestamp, final boolean showProfile) {
		this.screen = screen;
		this.showProfile = showProfile;

		// Installs this object as the screen's input filter, replacing whatever filter the screen
		// had.
		screen.interceptor = this;
		screen.append(new ImageSprite(flashImage));
		screen.append(new TextLabel(bigFont, PROFILE, 1));

		touchState = new LaunchConfirmHandler();
		
		if (showProfile) {
			profileLabel = new TextLabel(bigFont, "Profile " + AppMidlet.getInstance().getProfile(),
					1);
			profileLabel.setVisible(false);
			screen.append(profileLabel);

			revLabel = new TextLabel(bigFont, "Rev: " + AppMidlet.getInstance().getSvnRevision(),
					1);
			revLabel.setVisible(false);
			screen.append(revLabel);
		}
	}

	public final int score(final GameInputCanvas inputManager, final UiComponent savedMouseFocus) {
		// The corner sequence is followed only while the last input came from the pointer. A tap
		// in the top-left corner restarts it at any point.
		if (AppMidlet.isDebugMode()) {
			/*
			 Follow the tap sequence on the screen corners.
			 */
			DragTracker currentPointer = inputManager.getDragSnapshot();

			if (null != currentPointer) {
				if (hitZone(currentPointer.lastX, currentPointer.lastY, 1 /* top-left */)) {
					phase = 1;
				} else if (hitZone(currentPointer.lastX, currentPointer.lastY, 4 /* bottom-right */)
						&& phase == 1) {
					phase = 4;
				} else if (hitZone(currentPointer.lastX, currentPointer.lastY, 2 /* top-right */)
						&& phase == 4) {
					phase = 2;
				} else if (hitZone(currentPointer.lastX, currentPointer.lastY, 3 /* bottom-left */)
						&& phase == 2) {
					phase = 3;
					// Completing the corner sequence sets the count to the reveal threshold, so
					// the labels appear in this same call when showProfile is set.
					pressCount = 3;
				}
			}
		}

		if (showProfile) {
			/*
			 Count presses of virtual key 0.
			 */
			if (inputManager.consumeKeyPress(0)) {
				++pressCount;
			}

			// After three presses (or the tap sequence), show the revision information.
			if (pressCount == 3) {
				profileLabel.setVisible(true);
				revLabel.setVisible(true);
				pressCount = 0;
				screen.relayout();
			}
		}
		return 0;
	}

	private boolean hitZone(int posX, int posY, int position) {
		boolean retVal = false;
		Rect screenBounds = screen.bounds;
		switch (position) {
			case 1: // top left
				// Each corner zone is a 50-pixel square inside the screen bounds. The tests are
				// strict, so points on the edges do not count.
				if (posX > screenBounds.x && posY > screenBounds.y &&
				   posX < (screenBounds.x + 50) &&
				   posY < (screenBounds.y + 50)) {
					retVal = true;
				}
				break;
			case 2: // top right
				if (posX < (screenBounds.x + screenBounds.width) &&
					posX > (screenBounds.x + screenBounds.width - 50) &&
					posY > screenBounds.y && posY < (screenBounds.y + 50)) {
					retVal = true;
				}
				break;
			case 3: // bottom left
				if (posX > screenBounds.x && posX < (screenBounds.x + 50) &&
					posY < (screenBounds.y + screenBounds.height) &&
					posY > (screenBounds.y + screenBounds.height - 50)) {
					retVal = true;
				}
				break;
			case 4: // bottom right
				if (posX < (screenBounds.x + screenBounds.width) &&
					posX > (screenBounds.x + screenBounds.width - 50) &&
					posY < (screenBounds.y + screenBounds.height) &&
					posY > (screenBounds.y + screenBounds.height - 50)) {
					retVal = true;
				}
				break;
			default:
				break;
		}
		
		return retVal;
	}
}
