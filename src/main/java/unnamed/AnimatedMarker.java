package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedMarker extends MapViewport implements ChangeListener, StationMarkers {
	private byte animFlags = 0;

	private Point pointA = new Point();
	private Point pointB = new Point();
	private Point pointC = new Point();
	private Point pointD = new Point();
	private Point target = new Point();
	private long lastToggle = 0;
	private Image frameA;
	private Image frameB;

	public AnimatedMarker(final TileCache theTileCache,
						  final int theParallaxNumerator, final int theParallaxDenominator,
						  final boolean loop) {
		super(theTileCache, 4, 8, loop);
		new Point();
		lastToggle = 0;
		frameA = MapResources.getStationCursorSmall();
		frameB = MapResources.getStationFoundSmall();
		new Tween();
	}

	public final void setFlags(final int stnIndex, final byte _animFlags,
							   final boolean assign) {
		applyFlags(stnIndex, _animFlags, assign, false);
	}

	public final void setBounce(final boolean bounce) {
		this.bounce = bounce;
	}

	public final void applyFlags(final int stnIndex, final byte _animFlags,
			final boolean assign, final boolean allowTween) {
		/*
		 If they are setting the marker position to invalid, treat it like
		 we're removing all the flags.
		 */
		boolean _assign = assign && stnIndex != -1;

		if (stnIndex != -1) {
			boolean reposition = false;  // only reposition if one of the station-related flags changed

			int zx = TransitData.getStationMx(stnIndex);
			int zy = TransitData.getStationMy(stnIndex);

			/* Clear the current-station flag when it comes together with the found flag for the user's station. */
			if (_assign && 0 != (_animFlags & 1) &&
				_assign && 0 != (_animFlags & 0x10) &&
				stnIndex == AppSettings.getStation()) {
				animFlags &= ~1;
			}

			if (_assign && 0 != (_animFlags & 1)) {
				pointA.setPosition(zx, zy);
				reposition = true;
			}

			if (_assign && 0 != (_animFlags & 2)) {
				/* Only one type of station marker active at a time. */
				animFlags &= ~0x10;
				pointB.setPosition(zx, zy);
				reposition = true;
			}

			if (_assign && 0 != (_animFlags & 4)) {
				/* Only one type of station marker active at a time. */
				animFlags &= ~0x10;
				pointC.setPosition(zx, zy);
			}

			if (_assign && 0 != (_animFlags & 0x10)) {
				/* Only one type of station marker active at a time. */
				animFlags &= ~2 & ~4;
				pointD.setPosition(zx, zy);
				reposition = true;
			}

			if (_assign && 0 != (_animFlags & 8)) {
				reposition = true;
			}

			// Only bits 1, 2, 0x10 and 8 move the view; bit 4 sets its marker point without
			// scrolling.
			if (reposition) {
				/*
				 Scroll the view so the station sits at the transform's reference point,
				 clamped to the map bounds.
				 */
				WidgetRenderer.copyMainBounds().getCenter(target);
				int tlTop = zy - target.y;
				int tlLeft = zx - target.x;

				synchronized (this) {
					// Move it instantly
					posY = tlTop + (allowTween ? (WidgetRenderer.copyLeftBounds().height >> 1) : 0);
					posX = tlLeft;
					posX = clampToRange(posX, bounds.width, width, true /* isWidth */);
					posY = clampToRange(posY, bounds.height, height, false /* isWidth */);
				}
			}
		}

		// A zero mask always clears every flag, whatever assign is.
		if (0 == _animFlags) {
			animFlags = _animFlags;
		} else if (_assign) {
			animFlags |= _animFlags;
		} else {
			animFlags &= ~_animFlags;
		}

		invalidate();
	}

	public final void onTick() {
		super.onTick();

		/* See if it's time to toggle the animation marker image. */
		long uptime = System.currentTimeMillis();
		// Markers swap between small and large images at most once a second. Only the markers
		// whose bits are set change size.
		if (1000L <= uptime - lastToggle) {
			if (0 != (animFlags & 1)) {
				Image theSmallCursor = MapResources.getStationCursorSmall();
				Image theBigCursor = MapResources.getStationCursorLarge();
				frameA = frameA == theSmallCursor ? theBigCursor : theSmallCursor;
			}
			if (0 != (animFlags & 0x10)) {
				Image theSmallCursor = MapResources.getStationFoundSmall();
				Image theBigCursor = MapResources.getStationFoundLarge();
				frameB = frameB == theSmallCursor ? theBigCursor : theSmallCursor;
			}

			lastToggle = uptime;
			invalidate();
		}
	}

	public final void paint(final Graphics g) {
		super.paint(g);

		/* Draw up to four markers onscreen. */
		if (0 != (animFlags & 1)) {
			// Marker points are in map coordinates, so subtracting the scroll offset gives screen
			// coordinates.
			g.drawImage(frameA, pointA.x - posX, pointA.y - posY,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (0 != (animFlags & 2)) {
			final Image image = MapResources.getJourneyA();
			g.drawImage(image, pointB.x - posX, pointB.y - posY,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (0 != (animFlags & 4)) {
			final Image image = MapResources.getJourneyB();
			g.drawImage(image, pointC.x - posX, pointC.y - posY,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (0 != (animFlags & 0x10)) {
			g.drawImage(frameB, pointD.x - posX, pointD.y - posY,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void onChanged(final AnimationListener model) {
	}

	/**
	 * newValues is expected in the order [posY, posX].
	 */
	public final void onChangedWithValues(final AnimationListener model, final int[] newValues) {
		synchronized (this) {
			posY = newValues[0];
			posX = newValues[1];

			invalidate();
		}
	}
}
