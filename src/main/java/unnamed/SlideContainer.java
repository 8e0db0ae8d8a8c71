package unnamed;

import javax.microedition.lcdui.Graphics;

// slides one component out while the next slides in

public final class SlideContainer extends UiComponent implements ChangeListener {

	// *************** Variables ***************
	private UiComponent from;
	private UiComponent to;
	// notified when the slide ends
	private NavigationListener callback;
	// state: 0 idle, 1 sliding
	private int state;
	// progress in percent
	private int progress;
	private Tween animator = new Tween();
	// direction: 0 and 1 vertical, 2 and 3 horizontal
	private int direction;

	// *************** Constructors and Initialization Methods ***************

	// SlideContainer()
	public SlideContainer(UiComponent from, Rect bounds, int direction, NavigationListener callback) {

		this.from = from;
		this.state = 0;
		this.bounds = bounds;
		this.callback = callback;
		this.direction = direction;

		tick(bounds.width);
	}

	// *************** Main Methods ***************
	
	// tick()
	protected final void tick(int time) {

		// to is null until start.
		from.tick(time);

		if (to != null) {

			to.tick(time);
		}
	}

	// *************** Painting Methods ***************
	
	// paint()
	public final void paint(Graphics g) {

		// not sliding: only the from component
		if (state == 0) {

			// Before start only from is drawn, so to may still be null.
			from.paint(g);

			return;
		}

		// save the old clip region
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

		if (direction == 2 || direction == 3) {

			// horizontal slide
			int dir = (direction == 2 ? -1 : +1);

			// With width 240, progress 50 and direction 2, from is drawn at -120 and to at +120.
			g.translate(dir*bounds.width*progress/100, 0);

			from.paint(g);

			g.translate(-dir*bounds.width, 0);
			to.paint(g);

			// The same integer term is added and removed, so the net translation is exactly zero
			// and later painting is unshifted.
			g.translate(dir*bounds.width-dir*bounds.width*progress/100, 0);
		}


		// vertical slide
		else {

			int dir = (direction == 0 ? -1 : +1);

			g.translate(0, dir*bounds.height*progress/100);

			from.paint(g);

			g.translate(0, -dir*bounds.height);
			to.paint(g);

			g.translate(0, dir*bounds.height-dir*bounds.height*progress/100);
		}

		// reset the clipping
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	// *************** Animation Methods ***************

	// start()
	public final void start(UiComponent to, int speed, int mode) {

		this.to = to;
		// to is laid out before the first frame that draws it.
		this.to.tick(bounds.width);
		// animate progress from 0 to 100
		int[] fromArray = new int[1]; fromArray[0] = 0;
		int[] toArray = new int[1]; toArray[0] = 100;
		animator.start(fromArray, toArray, speed, 30,
							   (byte) 1, this);
		// set state
		state = 1;
	}

	// *************** ChangeListener Methods ***************
	
	// onChanged()
	public final void onChanged(AnimationListener source) {

		// The end of the animation hands control back to the navigator.
		callback.restoreState();
	}

	// onChangedWithValues()
	public final void onChangedWithValues(AnimationListener source, int[] values) {

		// set the progress
		progress = values[0];

		from.invalidate();
		to.invalidate();
		invalidate();
	}

	// *************** Overridden Methods ***************

	// setSize(): ends the slide
	public final void setSize(int w, int h1) {

		// A size change ends the slide at once instead of resizing it.
		animator.reset();
		callback.restoreState();
	}
}
