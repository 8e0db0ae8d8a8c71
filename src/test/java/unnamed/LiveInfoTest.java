package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Live information (menu id 1: AdBanner's list of lines, AdScreen's detail of one) against the
 * stand-in server, with the network prompt (text 104) on, as it is by default.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveInfoTest {

	@BeforeClass
	public static void start() throws Exception {
		Server.start();
		Panels.start();
	}

	@AfterClass
	public static void end() {
		Server.stop();
	}

	/** Opens the menu and fires the item with this id (the panel waits for the prompt). */
	static void choose(int id) {
		if (0 == MainCanvas.mapView.state) {
			Panels.key(14);
		}
		MainCanvasTest.waitFor(() -> 5 == MainCanvas.mapView.state, 3000);
		while (id != ((CarouselItem) MainCanvas.mapView.items.elementAt(MainCanvas.mapView.selectedIndex)).id) {
			Panels.key(18);
			MainCanvasTest.waitFor(() -> 5 == MainCanvas.mapView.state, 2000);
		}
		Panels.key(14);
	}

	/** Answers the network prompt (text 104) with Yes or No and waits until it has closed. */
	static void answerPrompt(boolean yes) {
		YesNoDialog prompt = (YesNoDialog) AppDriver.await(YesNoDialog.class, null);
		MainCanvasTest.waitFor(() -> 2 == Panels.find(prompt, Label.class).size(), 3000);
		// the frame that laid the buttons out
		Emu.pause(200);
		assertEquals(AppDriver.text(104), Panels.texts(prompt).elementAt(0));
		Vector buttons = Panels.find(prompt, Label.class);
		AppDriver.tap((Label) buttons.elementAt(yes ? 0 : 1));
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(prompt), 3000);
	}

	static Vector lines() {
		return Panels.find(UiComponent.getRoot(), MarqueeItem.class);
	}

	static MarqueeItem line(String name) {
		Vector items = lines();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(Panels.get(items.elementAt(i), "title"))) {
				return (MarqueeItem) items.elementAt(i);
			}
		}
		return null;
	}

	/** The error dialog's text once it is open; answered Ok. */
	static String errorShown() {
		MainCanvasTest.waitFor(() -> null != MainCanvasTest.openDialog(), 5000);
		ConfirmDialog dialog = MainCanvasTest.openDialog();
		Panels.key(14);
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(dialog), 3000);
		return dialog.getTitle();
	}

	@Test
	public void a_promptAnsweredNoOpensNothing() {
		choose(1);
		answerPrompt(false);
		Emu.pause(1000);
		assertEquals(5, MainCanvas.mapView.state);
		assertTrue(lines().isEmpty());
	}

	@Test
	public void b_yesListsEachOperatingLineWithTheStatusInTheServersFile() throws Exception {
		choose(1);
		answerPrompt(true);
		MainCanvasTest.waitFor(() -> null != line("Green Line") && 0 < line("Green Line").value.length(), 5000);
		String[] rows = Server.read("lines.txt").trim().split("\n");
		assertEquals(rows.length, lines().size());
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i].split("\\|");
			assertEquals(row[1], line(row[0]).value);
		}
	}

	/** The list's request body: a fresh fix goes out with the phone's zone offset in minutes. */
	@Test
	public void ba_theRequestCarriesAFreshFixsZoneOffsetInMinutes() throws Exception {
		UserSettings.setLastFix("WGS84", 51.52, -0.06, System.currentTimeMillis(), 3600000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		((AdBanner) line("Red Line").itemListener).writeTo(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		in.readInt();
		assertEquals(1, in.readInt());
		in.readByte();
		in.readInt();
		in.readUTF();
		in.readUTF();
		in.skipBytes(8);
		in.readUTF();
		in.skipBytes(12);
		assertTrue(in.readBoolean());
		assertEquals("WGS84", in.readUTF());
		in.readUTF();
		in.readUTF();
		in.readLong();
		assertEquals(60, in.readShort());
	}

	@Test
	public void c_choosingALineAsksAgainThenShowsTheCaptionTheServerSends() {
		Panels.focus(line("Blue Line"));
		Panels.key(14);
		answerPrompt(true);
		TextItem caption = (TextItem) AppDriver.await(TextItem.class,
				"A signal failure at Bank slows trains in both directions.");
		assertTrue(Panels.texts(caption.parent).contains("Blue Line"));
		AppDriver.tap((UiComponent) Panels.find(caption.parent, PaintStyle.class).elementAt(0));
		MainCanvasTest.waitFor(() -> !UiComponent.getRoot().containsDescendant(caption), 3000);
	}

	@Test
	public void d_serverDownTheDetailShowsText74WithTheReason() throws Exception {
		Server.stop();
		try {
			Panels.focus(line("Red Line"));
			Panels.key(14);
			answerPrompt(true);
			assertEquals(AppDriver.text(74) + AppDriver.text(75), errorShown());
		} finally {
			Server.start();
		}
	}

	@Test
	public void e_http500TheListShowsText74WithTheReason() throws Exception {
		AppDriver.closePanel();
		Server.remove("lines.txt");
		choose(1);
		answerPrompt(true);
		assertEquals(AppDriver.text(74) + " " + AppDriver.text(75), errorShown());
	}

	/** A line the server names but the list has no row for (Walk) leaves the other lines' status. */
	@Test
	public void f_aLineWithoutARowLeavesTheOthersStatus() throws Exception {
		AppDriver.closePanel();
		Server.write("lines.txt", "Walk|No service\n"
				+ new String(Files.readAllBytes(Paths.get("stubs/tubeserver/data/lines.txt")), "UTF-8"));
		choose(1);
		answerPrompt(true);
		MainCanvasTest.waitFor(() -> null != line("Green Line") && 0 < line("Green Line").value.length(), 5000);
		assertEquals("Good service", line("Red Line").value);
	}
}
