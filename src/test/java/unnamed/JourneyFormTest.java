/*
 * Builds a JourneyForm on the emulator, sets only its start stop and fires its find command, then
 * checks that no last search is saved and no route task is created.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The other version's route planner form, driven directly. */
public class JourneyFormTest {

	@Test
	public void findRouteWithOnlyTheStartChosenStartsNoLookupAndSavesNoSearch() {
		Emu.start("unnamed.TileCacheTest$Host");
		JourneyForm form = new JourneyForm(MapResources.getBlackPlainFont(), new ScrollPane(6, 300), null);
		form.deactivate(false);
		form.startStop = 4;
		form.onCommand((Command) Panels.get(form, "findButton"));
		assertNull(AppSettings.loadLastSearch());
		assertNull(Panels.get(form, "routeTask"));
	}
}
