/*
 * Builds and runs a network request for one transit line's detail page, then shows the reply on a
 * new screen. The constructor assembles the line URL, adding ad-size parameters when adverts are
 * on. It either sends the request at once or waits for the user's answer in a yes/no dialog.
 * readState parses the reply into the ad label and caption. onResult then shows either an error
 * dialog or a result screen, which onScreenShown fills with the ad label, the line name and the
 * caption. The busy overlay is shown by onDismiss and hidden when the result arrives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AdScreen extends TransitionScreen
		implements ResultHandler, DialogListener, ConfirmListener, CommandListener, LinkListener, KeyHandler, ScreenListener {
	/**
	 * Line index passed to TransitNetwork, both for the link file in the URL and for the name
	 * shown on the result screen.
	 */
	private int pageId;
	/**
	 * Base request URL, built once here; UrlBuilder.buildUrl adds the client parameters each time
	 * it is sent.
	 */
	private String url;
	/**
	 * Set only by a readState that parses successfully; otherwise it stays null when the result
	 * screen is built.
	 */
	private String caption;
	/**
	 * Close-button style item; it is set as owner here and passed again as the owner of the result
	 * screen.
	 */
	private Command container;
	/**
	 * Created empty in the constructor so its size can go into the URL; readState replaces it when
	 * the reply carries an image.
	 */
	private ScrollingLabel adView;

	public AdScreen(int pageId) {
		super(WidgetRenderer.copyLeftBounds(),
				6,
				false,
				true,
				true,
				new PaintStyle(WidgetRenderer.getCloseButtonImage()),
				null,
				300);
		
		setListener(this);
		
		container = new PaintStyle(WidgetRenderer.getCloseButtonImage());
		setOwner(container);
		
		this.adView = new ScrollingLabel(this);
		this.pageId = pageId;
		
		StringBuffer builder = new StringBuffer();
		builder.setLength(0);
		
		builder.append(UserSettings.getLineDetailUrl());
		AdBanner.appendEncoded(builder, TransitNetwork.getLineLinkFile(pageId));
		
		// Example: with adverts on and a label 200 wide and 50 high, this yields
		// "&ad=y&w=200&h=50"; with adverts off it yields "&ad=n".
		String platformParam = null;
		if (UserSettings.isAdvertsEnabled()) {
			ScrollingLabel widget = adView;
			
			StringBuffer node = new StringBuffer();
			
			node.append("&ad=y");
			node.append(new StringBuffer().append("&w=").append(widget.getMaxWidth()).toString());
			node.append(new StringBuffer().append("&h=").append(widget.getHeight()).toString());
			platformParam = node.toString(); }
		else {
			platformParam = "&ad=n"; }

		builder.append(platformParam);
		url = builder.toString();
		
		// When the network prompt setting is on, nothing is sent yet; the dialog's answer arrives
		// in onResult(boolean), which sends the same request.
		if (UserSettings.getNetworkPrompt()) {
			final YesNoDialog ui = new YesNoDialog(AppMidlet.getInstance().getText(104),
					this,
					UiAssets.blackText,
					UiAssets.whiteText,
					300,
					AppMidlet.getInstance().getText(1),
					AppMidlet.getInstance().getText(2));
			ui.show(); }
		else {
			// Registers with the bus before sending, so the reply and the final onResult callback
			// reach this screen.
			RequestSender bus = MainCanvas.getEventBus();
			bus.onAdded(this);
			bus.onValueChanged(UrlBuilder.buildUrl(url), this); }
	}

	@Override
	public final void onScreenShown(TransitionScreen screen, boolean visible) {
		if (adView != null) {
			screen.append(adView);
			screen.append(new TextItem(UiAssets.getBlueText(), TransitNetwork.getLineName(pageId)));
			screen.append(new TextItem(UiAssets.getBlackText(), caption)); }
	}

	@Override
	public final void onScreenHidden(TransitionScreen screen, boolean visible) {
		removeAllChildren(); }

	/**
	 * Answer from the network-prompt dialog; a "no" sends nothing and leaves the screen as it is.
	 */
	public final void onResult(boolean visible) {
		if (visible) {
			RequestSender bus = MainCanvas.getEventBus();
			bus.onAdded(this);
			bus.onValueChanged(UrlBuilder.buildUrl(url), this); }
	}

	@Override
	public final void onResult(Object payload, SendResult result) {
		// Unregisters first, then hides the busy overlay while holding the root component's lock,
		// so UI changes are not interleaved with painting.
		MainCanvas.getEventBus().onRemoved(this);
		
		synchronized (UiComponent.getRoot()) {
			BusyOverlay.hide();

			if (null != result) {
				AppMidlet app = AppMidlet.getInstance();
				
				StringBuffer node = new StringBuffer();
				node.append(app.getText(74));
						
				// Reason codes 1 to 4 each add their own text; any other code leaves only the
				// general failure text.
				switch (result.reason) {
				case 2:
					node.append(app.getText(75));
					break;
				case 1:
					node.append(app.getText(76));
					break;
				case 3:
					node.append(app.getText(77));
					break;
				case 4:
					node.append(app.getText(78));
					break; }
				
				int sr = 68;

				ConfirmDialog popup = new ConfirmDialog(node.toString(),
						sr,
						(byte) 1,
						false,
						UiAssets.getBlackText(),
						UiAssets.getWhiteText(),
						this,
						300);
				
				popup.show(); }
			else {
				// Success path: the new screen gets this as its listener, so onScreenShown fills
				// it with the data that readState parsed.
				TransitionScreen modal = new TransitionScreen(WidgetRenderer.copyRightBounds(),
						6,
						true,
						false,
						true,
						container,
						this,
						300);
				modal.show(); }
		}
	}

	@Override
	public final void onDismiss() {
		BusyOverlay.show(); }

	@Override
	public final void readState(DataInput source) {
		// Buffers the whole stream in 8192-byte chunks before parsing, so the record can be
		// checked against the bytes actually received.
		try {
			int lenght = 8192;
			DataInputStream stream = (DataInputStream) source;
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buffer = new byte[lenght];
			int read;
			
			while (-1 != (read = stream.read(buffer))) {
				out.write(buffer, 0, read); }

			byte[] bytes = out.toByteArray();

			DataInputStream inStream = null;
			ByteArrayInputStream byteStream = null;

			try {
				byteStream = new ByteArrayInputStream(bytes);
				inStream = new DataInputStream(byteStream);

				// Layout: a flag byte (1 means an image follows), two ignored shorts, the image
				// length, then the title, text and caption as UTF strings, then the image bytes.
				boolean hasImage = inStream.readByte() == 1;
				inStream.readShort();
				inStream.readShort();
				int imgLength = inStream.readInt();

				String title = inStream.readUTF();
				String text = inStream.readUTF();
				String caption = inStream.readUTF();

				if (hasImage) {
					// Rejects a negative length or one longer than the bytes that remain; the
					// catch below then leaves the earlier label and caption in place.
					if (imgLength < 0 || imgLength > inStream.available()) {
						throw new IOException(); }

					byte[] imageBytes = new byte[imgLength];
					inStream.read(imageBytes, 0, imgLength);
					
					Image img = Image.createImage(imageBytes, 0, imgLength);

					adView = new ScrollingLabel(this);

					// With adverts off, the new label stays empty even though an image was
					// received.
					if (UserSettings.isAdvertsEnabled()) {
						adView.setIcon(img);
						adView.setText(text);
						adView.setTitle(title); }
				}

				this.caption = caption;
			}
			catch (Exception e) {
				// malformed ad data is ignored
			}
			finally {
				if (inStream != null) {
					inStream.close(); }

				if (byteStream != null) {
					byteStream.close(); }
			}
		}
		catch (Throwable e) {
			// Errors from reading the source, such as a source that is not a DataInputStream, go
			// out unchecked through rethrow.
			throw rethrow(e); }
	}

	/**
	 * Uses the label's title as the link: a non-blank title opens in the platform browser, clears
	 * the UI root and quits the app. It returns true in every case.
	 */
	public final boolean handleUrl(ScrollingLabel widget) {
		String link;
		if ((link = widget.getTitle()) != null) {
			link = link.trim();
			if (0 < link.length()) {
				Platform.openUrl(link);
				UiComponent.getRoot().removeAllChildren();
				UiComponent.swapRoot(null);
				AppMidlet.getInstance().quit();
			}
		}
		
		return true;
	}

	@Override
	public final void onCancel() { }

	@Override
	public final void onDialogResult(ConfirmDialog dialog, byte result) { }

	@Override
	public final boolean onCommand(Command command) {
		// Commands that the base screen does not handle open a confirmation dialog; every command
		// counts as handled.
		if (!super.onCommand(command)) {
			ConfirmDialog dialog = new ConfirmDialog(AppMidlet.getInstance().getText(28),
					(byte) 6,
					UiAssets.getBlackText(),
					UiAssets.getWhiteText(),
					this,
					300);
			dialog.show(); }
		
		return true;

	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown; }
}
