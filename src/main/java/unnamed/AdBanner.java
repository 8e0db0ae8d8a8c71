package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AdBanner implements
		ItemListener, ResultHandler,
		ScreenListener, DataWritable,
		LinkListener, KeyHandler, DialogListener {

	private UiComponent screen;
	private ScrollingLabel topBanner;
	private ScrollingLabel bottomBanner;
	private String cachedUrl;
	private MarqueeItem[] entries = new MarqueeItem[TransitNetwork
			.getLineCount()];

	public AdBanner(UiComponent screen) {
		// Create and append one marquee item per line for line links.
		this.screen = screen;
		initSlots();
		MainCanvas.getEventBus().onAdded(this);
		StringBuffer url = new StringBuffer(UserSettings.getLineStatusUrl());
		StringBuffer sb = new StringBuffer();
		if (UserSettings.isAdvertsEnabled()) {
			sb.append("?ad=y");
			sb.append("&w=" + topBanner.getMaxWidth());
			sb.append("&h=" + topBanner.getHeight());
		} else {
			sb.append("?ad=n");
		}
		url.append(sb.toString());
		MainCanvas.getEventBus().onValueChanged(
				UrlBuilder.buildUrl(url.toString()), this);
	}

	@Override
	public final void onItemSelected(MarqueeItem item) {
		new AdScreen(item.width);
	}

	@Override
	public final void onItemDeselected(MarqueeItem item) {
		item.itemListener = null;
	}

	@Override
	public final void onDismiss() {
		BusyOverlay.show();
	}

	@Override
	public final void onResult(Object result, SendResult message) {
		MainCanvas.getEventBus().onRemoved(this);
		if (!UserSettings.hasRegistered()) {
			UserSettings.setRegistered(true);
		}
		BusyOverlay.hide();
		if (null != message) {
			StringBuffer sb = new StringBuffer();
			AppMidlet app = AppMidlet.getInstance();
			sb.append(app.getText(74));
			switch (message.reason) {
			case 1:
				sb.append(" " + app.getText(76));
				break;
			case 2:
				sb.append(" " + app.getText(75));
				break;
			case 3:
				sb.append(" " + app.getText(77));
				break;
			case 4:
				sb.append(" " + app.getText(78));
				break;
			}
			new ConfirmDialog(sb.toString(),68,(byte)1,false,
					UiAssets.blackText,UiAssets.whiteText,this,300)
					.show();
		}
	}

	@Override
	public final void writeTo(DataOutput output) throws IOException {
		String locator;
		int dw;
		int dh;
		int dmin;
		AdvertManager ads;
		byte age;
		byte gender;
		int zip;
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		String fixName;
		String fixLon;
		String fixLat;
		long fixTime;
		int gpsOffset;
		zip = 0;
		// Build the data for ad requests.
		locator = UserSettings.getStoreId();
		dw = WidgetRenderer.copyRightBounds().width - 16;
		dh = WidgetRenderer.copyRightBounds().height - 16;
		dmin = dw < dh ? dw : dh;
		ads = AdvertManager.getInstance();
		age = UserSettings.getAge();
		gender = UserSettings.getGender();
		if (null != locator && 0 != locator.length())
			zip = Integer.parseInt(locator);
		fixName = UserSettings.isLastFixFresh() ? 
				UserSettings.getLastFixName() : null;
		fixLat = UserSettings.isLastFixFresh() ? 
				String.valueOf(UserSettings.getLastLatitude()) : null;
		fixLon = UserSettings.isLastFixFresh() ? 
				String.valueOf(UserSettings.getLastLongitude()) : null;
		fixTime = UserSettings.isLastFixFresh() ? 
				UserSettings.getLastFixTime() : 0;
		gpsOffset = UserSettings.isLastFixFresh() ? 
				(short) (UserSettings.getLastFixId() / 60000) : 0;
		baos = null;
		dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			ads.writeAdinfuseRequest(dos, "", "", 0, dmin, age, gender, zip, fixName, fixLat, fixLon, 
					fixTime, gpsOffset);
			ads.writeMxPack(dos, dmin);
			ads.writePacks(dos);
			// Write the stored return data, if there is any, and delete it.
			byte[] data = RecordStoreUtil.readBytes("AdinfuseReturnData");
			if (null != data) {
				RecordStoreUtil.deleteStores("AdinfuseReturnData");
				dos.writeInt(3);
				dos.writeByte(1);
				dos.writeInt(data.length);
				dos.write(data);
			}
			dos.flush();
			byte[] adsData = baos.toByteArray();
			if (null != adsData && adsData.length > 0) {
				output.writeInt(adsData.length);
				output.write(adsData);
			} else {
				output.writeInt(0);
			}
		} finally {
			try {
				if (null != dos)
					dos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				if (null != baos)
					baos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Assigns the values of a ';'-separated list of "id,value" pairs to the
	 * entries whose line link file matches the id.
	 * @param buffer the list to parse
	 * @throws IOException if the list cannot be applied
	 */
	private void parseConfig(String buffer) throws IOException {
		Tokenizer tok = new Tokenizer(buffer,";");
		Tokenizer entry = new Tokenizer();
		String id;
		String pack;
		try {
			while (tok.hasMoreTokens()) {
				entry.setSource(tok.nextToken(), ",");
				id = entry.nextToken();
				pack = entry.nextToken();
				for (int i=0;i<TransitNetwork.getLineCount();i++) {
					String key = TransitNetwork
							.getLineLinkFile(i);
					if (null != key && key.equals(id) && null != entries[i]) {
						entries[i].value = pack;
						break;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}
	
	@Override
	public final void readState(DataInput input) throws IOException {
		int len = input.readInt();
		byte[] buff = AdvertManager.readBytes(input,len);
		if(buff[0] == ';') {
			parseConfig(new String(buff));
		} else {
			// Read the size of the image and use that to create the image.
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			DataInputStream dis = new DataInputStream(bais);
			boolean hasImage = dis.readByte() == 1;
			dis.readShort();
			dis.readShort();
			int offset = dis.readInt();
			String title = dis.readUTF();
			String text = dis.readUTF();
			String pack = dis.readUTF();
			parseConfig(pack);
			if(hasImage) {
				if (offset < 0 || offset > dis.available()) {
					throw new IOException("Invalid image length: " + offset);
				}
				byte[] buffer = new byte[offset];
				dis.read(buffer,0,offset); 
				Image img = Image.createImage(buffer, 0, offset);
				if(UserSettings.isAdvertsEnabled()) {
					topBanner.setIcon(img);
					topBanner.setText(text);
					topBanner.setTitle(title);
					bottomBanner.setIcon(img);
					bottomBanner.setText(text);
					bottomBanner.setTitle(title);
				}
			}
		}
		try {
			AdvertManager.getInstance().load(input);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		screen.relayout();
	}

	private void initSlots() {
		int labelWidth = 0;
		TextFont lineFont;
		int lineWidth;
		StringBuffer urlBuffer = new StringBuffer();
		for (int i = 0; i < TransitNetwork.getLineCount(); i++) {
			if (TransitNetwork.isLineDarkFont(i)) {
				lineFont = UiAssets.getBlueText();
			} else {
				lineFont = UiAssets.getWhiteText();
			}
			lineWidth = lineFont.stringWidth(TransitNetwork
					.getLineName(i));
			if (labelWidth < lineWidth) {
				labelWidth = lineWidth;
			}
		}
		if (UserSettings.isAdvertsEnabled()) {
			topBanner = new ScrollingLabel(this);
			screen.append(topBanner);
		}
		for (int i = 0; i < TransitNetwork.getLineCount(); i++) {
			if (TransitNetwork.isLineReal(i)
					&& TransitNetwork.isLineOperating(i)) {
				if (TransitNetwork.isLineDarkFont(i)) {
					lineFont = UiAssets.getBlueText();
				} else {
					lineFont = UiAssets.getWhiteText();
				}
				urlBuffer.setLength(0);
				urlBuffer.append(UserSettings.getLineDetailUrl());
				String file = TransitNetwork.getLineLinkFile(i);
				AdBanner.appendEncoded(urlBuffer, file);
				entries[i] = new MarqueeItem(
						lineFont, TransitNetwork.getLineName(i),
						TransitNetwork.getInstance().getLineImage(i),
						"", urlBuffer.toString(),
						i, TransitNetwork.getLineForeground(i),
						TransitNetwork.getLineBackground(i), labelWidth, this);
				screen.append(entries[i]);
			}
		}
		if (UserSettings.isAdvertsEnabled()) {
			bottomBanner = new ScrollingLabel(this);
			screen.append(bottomBanner);
		}
	}

	/*
	 * Percent-encodes control characters (0-1F), the characters 7F-FF and the
	 * reserved or unsafe URL characters listed below. Other characters from
	 * ' ' to 'z' are copied; all remaining characters are dropped.
	 */
	public static void appendEncoded(StringBuffer urlString, String fileName) {
		int st = 0;
		int len = fileName.length();
		char c;
		String hexaString;
		// defined invalid,reserved,and a few other...
		String reserved = "$&+,/:;=?@\"<>#%{}|\\^~[]` ";
		for (; st < len; st++) {
			c = fileName.charAt(st);
			if (('\u0000' <= c && c <= '\u001F') || ('\u007F' <= c && c <= '\u00FF')
					|| 0 <= reserved.indexOf(c)) {
				hexaString = Integer.toHexString(c).toUpperCase();
				urlString.append('%');
				if (1 == hexaString.length()) {
					urlString.append('0');
				}
				urlString.append(hexaString);
				// Keep only printable characters up to 'z'.
			} else if (' ' <= c && c <= 'z') {
				urlString.append(c);
			}
		}
	}

	@Override
	public void onScreenHidden(TransitionScreen transitionScreen,
			boolean switchingScreens) {
		cachedUrl = null;
	}

	@Override
	public void onScreenShown(TransitionScreen transitionScreen,
			boolean switchingScreens) {
		if (switchingScreens)
			cachedUrl = null;
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onDialogResult(ConfirmDialog dialog, byte resultCode) {
		
	}

	@Override
	public boolean handleUrl(ScrollingLabel link) {
		String url = link.getTitle();
		if (null != url) {
			url = url.trim();
			if (0 < url.length()) {
				Platform.openUrl(url);
				UiComponent.getRoot().removeAllChildren();
				UiComponent.swapRoot(null);
				AppMidlet.getInstance().quit();
			}
		}
		return true;
	}
	
}
