/*
 * Shows an optional image above an optional one-line caption, both centred across the width of
 * WidgetRenderer's main bounds. tick sizes the component and enables scrolling once the caption
 * has a width. onTick then moves the caption left one pixel per call, wrapping at the width cached
 * by setCaption, while paint clips the caption to the component bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A component that displays an image and an optional caption.
 */
final public class ImageLabelItem extends UiComponent implements TickListener {

	private Image icon;
        private String title;
        private String caption;

	/**
	 * Caption width cached by setCaption; onTick wraps scrollOffset at this value, and a zero
	 * width keeps the offset at 0.
	 */
	private int captionWidth;
        private int scrollOffset;
        /**
         * Set true by tick once the caption has a measured width; nothing in this class sets it
         * back to false.
         */
        private boolean scrolling;

        @Override
        protected void tick( int maxW ) {
            
            int imgW = 0;
            int imgH = 0;
            if ( null != icon ) {
                imgW = icon.getWidth();
                imgH = icon.getHeight();
            }

            int capW = 0;
            int capH = 0;
            if ( null != caption ) {
                capW = UiAssets.blackText.stringWidth( caption );
                capH = UiAssets.blackText.getLineHeight();
            } else {
                // The caption row is reserved even without a caption, so the height is the image
                // height plus one line.
                capH = UiAssets.blackText.getLineHeight();
            }

            if ( capW > 0 )
                scrolling = true;

            // Example: maxW 100, a 40-pixel icon and a 160-pixel caption give a width of min(100,
            // 160) = 100.
            int w = Math.min( maxW, Math.max( imgW, capW ) );

            bounds.width = w;
            bounds.height = imgH + capH;

            bounds.x = ( WidgetRenderer.copyMainBounds().width - w ) / 2;
        }

        @Override
        protected synchronized void onRemoved( UiComponent item ) {
            this.removeAllChildren();
            TickScheduler.remove( this );
        }

	public void paint( Graphics g ) {
		if ( null != icon ) {
			int x = ((WidgetRenderer.copyMainBounds().width  - icon.getWidth()) / 2);
			int y = bounds.y;
			g.drawImage( icon, x, y, Graphics.TOP | Graphics.LEFT );
		}

		if ( null != caption ) {
			int x = (( WidgetRenderer.copyMainBounds().width - UiAssets.blackText.stringWidth( caption )) / 2)
					- scrollOffset;

			int y = bounds.y + ( null != icon ? icon.getHeight() : 0 );

			int clipX0 = g.getClipX();
			int clipY0 = g.getClipY();
			int clipW0 = g.getClipWidth();
			int clipH0 = g.getClipHeight();

			// setClip replaces the caller's clip outright, so the saved rectangle is restored
			// right after drawing.
			g.setClip( bounds.x, bounds.y, bounds.width, bounds.height );
			UiAssets.blackText.drawString( g, caption, x, y, Graphics.TOP | Graphics.LEFT );
			g.setClip( clipX0, clipY0, clipW0, clipH0 );
		}
	}

	protected boolean isInteractive() {
		return true;
	}

        public void setIcon( Image icon ) {
            this.icon = icon;
        }

        public void setTitle( String title ) {
            this.title = title;
        }

	public void setCaption( String caption ) {
		this.caption = caption;
		this.captionWidth = UiAssets.blackText.stringWidth( caption );
	}

        public void onTick() {
            int oldOffset = scrollOffset;
            
            if ( scrolling && captionWidth > 0 ) {
                // Example: captionWidth 160 and offset 159 give 160 % 160 = 0, which returns the
                // caption to its centred start.
                scrollOffset++;
                scrollOffset %= captionWidth;
            } else {
                scrollOffset = 0;
            }

            // Repaint only when the offset actually changed.
            if ( oldOffset != scrollOffset )
                invalidate();
        }

	public boolean handleEvent( GameInputCanvas inputMgr, int elapsed ) {
		if ( super.handleEvent( inputMgr, elapsed ) )
			return true;

		DragTracker pt = inputMgr.getDragSnapshot();
		// Only a tap that handlePointer accepts selects the item; the method returns false unless
		// the superclass consumed the event.
		boolean valid = null != pt && pt.isTap() && handlePointer( pt );

		if ( !isSelected() && valid )
			setSelected( true );

		return false;
	}
}
