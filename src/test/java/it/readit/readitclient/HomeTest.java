/*
 * Checks the start of the app and the way back through a tab, driving it with App against the
 * backend replacement. search checks a search type, types a query and presses the search button;
 * the other test classes share it. The tests show that back walks TabActivityGroup's ids, that a
 * screen left out of the way is skipped, that tapping a tab returns to its first screen, and that
 * a scan result reaches the search screen through the group.
 */
package it.readit.readitclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.zxing.client.android.CaptureActivity;

import it.readit.readitclient.cerca.BibliotecheActivity;
import it.readit.readitclient.cerca.CercaActivity;
import it.readit.readitclient.cerca.RisultatiActivity;
import it.readit.readitclient.cerca.SchedaLibroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start, and the way a tab shows one screen after another. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static void search(App app, int type, String query) {
		((RadioButton) app.screen().findViewById(type)).setChecked(true);
		((EditText) app.screen().findViewById(R.id.search)).setText(query);
		app.click(R.id.ok);
	}

	@Test
	public void startShowsTitleTabsAndSearchScreen() throws Exception {
		App app = App.open();
		String screen = app.describe();
		// The tabs come in order, each clickable, ahead of the search screen's content.
		assertTrue(screen, screen.startsWith("ReadIt\n(Aiuto)\n<Cerca>\n<Preferiti>\n<Impostazioni>\n<Team>\n<Titolo>"));
		assertTrue(screen, screen.contains("[Inserisci un titolo]\n<Cerca>\n<Scansiona il codice a barre>"));
		assertNotNull(app.home.findViewById(R.id.title_busy));
		assertTrue(app.screen() instanceof CercaActivity);
	}

	@Test
	public void theSplashScreenGoesWithAHomeDestroyedWithinItsFiveSeconds() throws Exception {
		ActivityController<HomeActivity> home = App.start();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		// Destroying the home before the five seconds are up must close the splash dialog.
		home.pause().stop().destroy();
		assertFalse(splash.isShowing());
	}

	@Test
	public void backReturnsToThePreviousScreenAndLeavesFromTheFirst() throws Exception {
		App app = App.open();
		Activity cerca = app.screen();
		search(app, R.id.titolo_radio, "il");
		assertTrue(app.screen() instanceof RisultatiActivity);
		app.back();
		assertEquals(cerca, app.screen());
		// The query typed before leaving is still in the box, because the search screen is brought
		// back rather than built again.
		assertTrue(app.describe().contains("[il]"));
		app.back();
		// Back on the first screen finishes the group itself.
		assertTrue(app.group().isFinishing());
	}

	@Test
	public void backSkipsTheScreenLeftOutOfTheWay() throws Exception {
		App app = App.open();
		search(app, R.id.titolo_radio, "colonna infame");
		app.pick(0);
		app.click(R.id.cercalo);
		// The screen between the book card and the libraries is not on the way back, so back from
		// the libraries lands on the book card.
		assertTrue(app.screen() instanceof BibliotecheActivity);
		app.back();
		assertTrue(app.screen() instanceof SchedaLibroActivity);
	}

	@Test
	public void tappingTheTabReturnsToItsFirstScreen() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788804668237");
		assertTrue(app.screen() instanceof SchedaLibroActivity);
		app.tapTab(0);
		assertTrue(app.screen() instanceof CercaActivity);
		assertTrue(app.describe().contains("<Scansiona il codice a barre>"));
	}

	@Test
	public void scanResultReachesTheSearchScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature("android.hardware.camera.autofocus", true);
		App app = App.open();
		app.click(R.id.camera);
		ShadowActivity group = Shadow.extract(app.group());
		// The scan is started by the group, so the group's shadow records it; receiveResult then
		// goes through TabActivityGroup.onActivityResult to the screen in front.
		Intent scan = group.getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		group.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9788804668237"));
		App.idle();
		assertTrue(app.screen() instanceof SchedaLibroActivity);
		assertTrue(app.describe().contains("I promessi sposi"));
	}
}
