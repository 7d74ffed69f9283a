/*
 * Tests searching from the Cerca tab: title, author and ISBN searches, paging of results and
 * editions as the list scrolls, blank and unmatched queries, and the toasts when the backend can't
 * be reached. A network failure comes from pointing NetUtils.BACKEND at UNREACHABLE and putting it
 * back afterwards. Because App runs background work at execute and what it posts only at idle,
 * switching between a click and the idle decides which request fails.
 */
package it.readit.readitclient;

import static it.readit.readitclient.HomeTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.readit.readitclient.cerca.CercaActivity;
import it.readit.readitclient.cerca.EdizioniActivity;
import it.readit.readitclient.cerca.RisultatiActivity;
import it.readit.readitclient.cerca.SchedaLibroActivity;
import it.readit.readitclient.domain.Library;
import it.readit.readitclient.domain.OpacEdition;
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.NetUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching from the Cerca tab against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static final String NONE = "Nessun libro trovato!";
	/**
	 * An address on the local machine that the backend replacement doesn't serve, so requests sent
	 * to it fail.
	 */
	static final String UNREACHABLE = "http://127.0.0.1:9/";
	static final String NETWORK = "Problemi di rete, riprovare in un secondo momento.";

	/** Scrolls the list to its last row, as a person does, and lets the next page load. */
	static void scrollToEnd(App app) {
		// Selecting the last row reaches the end of the list as a scroll would; the idle runs the
		// page request and what it posts.
		app.list().setSelection(app.list().getCount() - 1);
		App.idle();
	}

	@Test
	public void titleSearchListsMatchesWithAuthors() throws Exception {
		App app = App.open();
		search(app, R.id.titolo_radio, "nome della");
		assertTrue(app.screen() instanceof RisultatiActivity);
		assertTrue(app.describe().contains("Il nome della rosa\nUmberto Eco"));
		assertEquals(1, app.list().getCount());
	}

	@Test
	public void authorSearchListsThatAuthorsBooks() throws Exception {
		App app = App.open();
		search(app, R.id.autore_radio, "calvino");
		assertEquals(4, app.list().getCount());
		assertTrue(app.describe().contains("Il barone rampante\nItalo Calvino"));
	}

	@Test
	public void scrollingLoadsTheNextPageUntilAllAreLoaded() throws Exception {
		App app = App.open();
		search(app, R.id.titolo_radio, "il");
		// Eleven books match, but the first page shows only some of them, so the rest must come
		// with scrolling.
		assertEquals(11, AppState.getInstance().getFoundResults());
		String backend = NetUtils.BACKEND;
		NetUtils.BACKEND = UNREACHABLE;
		scrollToEnd(app);
		// A failed further page gives a different toast from a failed first search.
		assertEquals("Connettivita' insufficiente in questo momento.", ShadowToast.getTextOfLatestToast());
		// The page that failed is asked again at the next scroll.
		NetUtils.BACKEND = backend;
		scrollToEnd(app);
		// Two scrolls with the backend back bring the list to all eleven found.
		scrollToEnd(app);
		assertEquals(11, app.list().getCount());
		// The last row is the eleventh result, a Volume.
		assertEquals("v14", ((Volume) app.list().getItemAtPosition(10)).getId());
	}

	@Test
	public void isbnSearchOpensTheBookCardAndAnUnknownOneSaysSo() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "0000000000000");
		// An ISBN with no match gives NONE and leaves the search screen in front.
		assertEquals(NONE, ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen() instanceof CercaActivity);
		search(app, R.id.isbn_radio, "9788845278655");
		assertTrue(app.screen() instanceof SchedaLibroActivity);
		assertTrue(app.describe().contains("Il nome della rosa"));
	}

	@Test
	public void blankOrUnmatchedQueriesOpenNothing() throws Exception {
		App app = App.open();
		search(app, R.id.titolo_radio, "   ");
		assertEquals("Scrivi del testo nella casella di ricerca!", ShadowToast.getTextOfLatestToast());
		// A query of spaces only is turned down before any request, so no current query is stored.
		assertNull(AppState.getInstance().getCurrentQuery());
		search(app, R.id.titolo_radio, "zzz");
		assertEquals(NONE, ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen() instanceof CercaActivity);
	}

	@Test
	public void unreachableBackendGivesTheNetworkToastAndTheAppGoesOn() throws Exception {
		App app = App.open();
		String backend = NetUtils.BACKEND;
		NetUtils.BACKEND = UNREACHABLE;
		search(app, R.id.titolo_radio, "il");
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
		NetUtils.BACKEND = backend;
		search(app, R.id.titolo_radio, "il");
		assertTrue(app.screen() instanceof RisultatiActivity);
	}

	@Test
	public void bookCardCutsLongTitlesAndDownloadsTheCover() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788800000017");
		String title = ((TextView) app.screen().findViewById(R.id.titolo)).getText().toString();
		// A long title is cut short and ends with "...".
		assertEquals("Il lungo racconto dei viaggi di una bibliotecaria lombarda tra Milano...", title);
		assertEquals("Anna Rossi, Carlo Bruni", ((TextView) app.screen().findViewById(R.id.autore)).getText().toString());
		ImageView cover = (ImageView) app.screen().findViewById(R.id.schedaLibro);
		// The cover is fetched from the backend and shown with a height of 90 pixels.
		assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void cercaloListsEditionsPageByPageOrSaysNoLibraryHasIt() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788804668237");
		// The second page, asked as soon as the first is shown, fails; the next scroll asks again.
		String backend = NetUtils.BACKEND;
		// performClick rather than app.click, so the looper hasn't idled: the first page's request
		// ran at execute, and the second, started when the first is shown during idle, goes to
		// UNREACHABLE.
		app.screen().findViewById(R.id.cercalo).performClick();
		NetUtils.BACKEND = UNREACHABLE;
		App.idle();
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
		NetUtils.BACKEND = backend;
		assertTrue(app.screen() instanceof EdizioniActivity);
		assertTrue(app.describe().contains("I promessi sposi\nAnno: 1840\nPubblicato da: Guglielmini e Redaelli"));
		scrollToEnd(app);
		// The scroll asks for the failed page again, and with it all seven editions are listed.
		assertEquals(7, app.list().getCount());
		assertEquals("e07", ((OpacEdition) app.list().getItemAtPosition(6)).getId());
		// A row shown again for an edition with no publisher (e06) leaves that line empty.
		ListView list = app.list();
		// Row 0's view is handed back as the recycled view for row 5, to check that its old
		// publisher text is cleared.
		View row = list.getAdapter().getView(5, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.itemPublisher)).getText().toString());
		// No pagination link is left once every edition has loaded.
		assertNull(AppState.getInstance().getCurrentVolume().getEditionPaginationLink());

		app.tapTab(0);
		search(app, R.id.isbn_radio, "9788845278013");
		app.click(R.id.cercalo);
		// A book that no library holds gives this toast, and its card stays in front.
		assertEquals("Libro non presente in nessuna biblioteca!", ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen() instanceof SchedaLibroActivity);
	}

	@Test
	public void aSingleEditionWhoseCopiesCannotBeLoadedLeavesNoBlankScreen() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788807900105");
		app.screen().findViewById(R.id.cercalo).performClick();
		// The switch comes after the click and before the idle, so the request for this edition's
		// copies fails.
		NetUtils.BACKEND = UNREACHABLE;
		App.idle();
		assertEquals(NETWORK, ShadowToast.getTextOfLatestToast());
		assertTrue(app.screen() instanceof EdizioniActivity);
		// The editions screen finishes instead of staying as an empty list.
		assertTrue(app.screen().isFinishing());
	}

	@Test
	public void librariesLoadedAtStartAreGroupedByProvince() throws Exception {
		App.open();
		List<Library> milano = AppState.getInstance().getLibrariesByProvince("MI");
		// Libraries are grouped by province code; a province with none gives an empty list, not
		// null.
		assertEquals(2, milano.size());
		assertEquals("Milano", milano.get(0).getProvince().toString());
		assertEquals("Fondo antico", AppState.getInstance().getLibrariesByProvince("BG").get(0).getSection());
		// A library with no section reads null here.
		assertNull(AppState.getInstance().getLibrariesByProvince("BS").get(0).getSection());
		assertEquals(0, AppState.getInstance().getLibrariesByProvince("VA").size());
	}
}
