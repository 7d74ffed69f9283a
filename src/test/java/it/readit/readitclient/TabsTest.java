/*
 * Drives the app's four tabs end to end under Robolectric. Each test calls App.open(), then moves
 * with tapTab, search and click. It checks what describe() shows, the AppState singleton and
 * Robolectric's shadows for toasts, dialogs and drawables. The asserted screens show tab 0 is
 * search, 1 favourites, 2 settings and 3 team. Launches are read through LoanTest.started(): until
 * LoanTest.handle registers a matching intent, the app starts nothing and shows a toast. The
 * helpers drawable, confirm and help read an icon, accept a dialog and fetch the help text.
 */
package it.readit.readitclient;

import static it.readit.readitclient.HomeTest.search;
import static it.readit.readitclient.LoanTest.handle;
import static it.readit.readitclient.LoanTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import it.readit.readitclient.cerca.CercaActivity;
import it.readit.readitclient.cerca.SchedaLibroActivity;
import it.readit.readitclient.domain.Library;
import it.readit.readitclient.preferiti.PreferitiActivity;
import it.readit.readitclient.team.TabTeamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, settings, the team page, help, and the book card's buttons. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Returns the resource id the view's current drawable was created from, through its
	 * Robolectric shadow. That tells the tests which star icon is showing.
	 */
	static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starAddsTheBookToFavouritesAndTakesItOut() throws Exception {
		App app = App.open();
		// The ISBN search lands on the card of "Il nome della rosa", whose star starts in the
		// not-in-favourites state.
		search(app, R.id.isbn_radio, "9788845278655");
		ImageView star = (ImageView) app.screen().findViewById(R.id.aggiungilo);
		assertEquals(R.drawable.icon_preferiti_img_selector_not_in_pref, drawable(star));
		// Each click toggles the star. The first adds the current book to AppState's favourites
		// and swaps the icon; the second removes it and swaps back.
		app.click(R.id.aggiungilo);
		assertEquals(R.drawable.icon_preferiti_img_selector, drawable(star));
		assertEquals("Il nome della rosa", AppState.getInstance().getVolumeInFavorite().get(0).getTitle());
		app.click(R.id.aggiungilo);
		assertEquals(R.drawable.icon_preferiti_img_selector_not_in_pref, drawable(star));
		assertTrue(AppState.getInstance().getVolumeInFavorite().isEmpty());
	}

	@Test
	public void compraloOpensThePlayStoreOrSaysItIsMissing() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788845278655");
		// No handler is registered yet, so started() stays null and the play_intent_not_available
		// toast is shown instead.
		app.click(R.id.compralo);
		assertNull(started());
		assertEquals(app.home.getString(R.string.play_intent_not_available), ShadowToast.getTextOfLatestToast());
		String details = "http://play.google.com/store/books/details?id=v03";
		// Once an intent for the details URL is handled, the same click starts exactly that
		// intent.
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse(details)).setPackage("com.android.vending"));
		app.click(R.id.compralo);
		assertEquals(details, started().getDataString());

		app.tapTab(0);
		// For this second book the expected launch is a Play Store search by title, not a details
		// page. The spaces of "Numero zero" become '+' in q=Numero+zero.
		search(app, R.id.isbn_radio, "9788845278013");
		String byTitle = "http://play.google.com/store/search?c=books&q=Numero+zero";
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse(byTitle)).setPackage("com.android.vending"));
		app.click(R.id.compralo);
		assertEquals(byTitle, started().getDataString());
	}

	@Test
	public void condividiloSharesTheTextOrSaysItCannot() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788845278655");
		app.click(R.id.condividilo);
		assertEquals(app.home.getString(R.string.share_intent_not_available), ShadowToast.getTextOfLatestToast());
		// With a text/plain ACTION_SEND handler in place, the shared text quotes the current title
		// and ends with the #readitapp tag.
		handle(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		app.click(R.id.condividilo);
		assertEquals("Sto cercando il libro 'Il nome della rosa' in prestito. Chi mi aiuta? #readitapp",
				started().getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Presses the positive button of the newest AlertDialog, then calls App.idle() before the
	 * caller checks the outcome.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void preferitiListsShowsAndDeletesSavedBooksWhichOutliveARestart() throws Exception {
		App app = App.open();
		app.tapTab(1);
		assertTrue(app.describe().contains(app.home.getString(R.string.favorite_empty)));
		app.tapTab(0);
		search(app, R.id.isbn_radio, "9788845278655");
		app.click(R.id.aggiungilo);
		// The tab that comes back resumes its screen, which lists the book starred meanwhile.
		app.tapTab(1);
		assertTrue(app.describe().contains("I tuoi libri preferiti\nIl nome della rosa"));

		// The singleton is dropped and the app reopened, yet the favourite is still listed. So it
		// was kept beyond the in-memory AppState.
		AppState.resetInstance();
		app = App.open();
		app.tapTab(1);
		String screen = app.describe();
		assertTrue(screen, screen.contains("I tuoi libri preferiti\nIl nome della rosa\nUmberto Eco\n<Apri>\n<Elimina>"));
		// Apri opens the book card and makes the row's book the current volume.
		app.click(R.id.show);
		assertTrue(app.screen() instanceof SchedaLibroActivity);
		assertEquals("Il nome della rosa", AppState.getInstance().getCurrentVolume().getTitle());
		app.tapTab(1);
		assertTrue(app.screen() instanceof PreferitiActivity);
		app.click(R.id.delete);
		// Elimina first shows this confirmation dialog; the removal is checked only after
		// confirm() accepts it.
		assertEquals("Vuoi eliminare questo libro dai preferiti?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertTrue(app.describe().contains(app.home.getString(R.string.favorite_empty)));
		assertTrue(AppState.getInstance().getVolumeInFavorite().isEmpty());
	}

	@Test
	public void aFavouriteRowShownAgainForAnotherBookOpensThatBook() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788845278655");
		app.click(R.id.aggiungilo);
		app.tapTab(0);
		search(app, R.id.isbn_radio, "9788804668237");
		app.click(R.id.aggiungilo);
		app.tapTab(1);
		ListView list = (ListView) app.screen().findViewById(R.id.favorites);
		// Row 1 is built by recycling row 0's view, so the adapter must rebind the Apri button to
		// position 1. Clicking it must open the second favourite, not the first.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		row.findViewById(R.id.show).performClick();
		App.idle();
		assertEquals(list.getItemAtPosition(1), AppState.getInstance().getCurrentVolume());
	}

	@Test
	public void impostazioniSavesTheDefaultEmailOnlyWhenValid() throws Exception {
		App app = App.open();
		app.tapTab(2);
		EditText email = (EditText) app.screen().findViewById(R.id.email);
		email.setText("non-una-email");
		// IME_ACTION_DONE is what triggers the save. An invalid address only toasts and leaves the
		// stored email null.
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Indirizzo email invalido!", ShadowToast.getTextOfLatestToast());
		assertNull(AppState.getInstance().getPredefinedEmail());
		email.setText("lettore@example.org");
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("lettore@example.org", AppState.getInstance().getPredefinedEmail());
		// An empty field clears the saved address back to null rather than storing an empty
		// string.
		email.setText("");
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNull(AppState.getInstance().getPredefinedEmail());
	}

	@Test
	public void impostazioniListsAProvincesLibrariesAndChecksFavourites() throws Exception {
		App app = App.open();
		app.tapTab(2);
		Spinner province = (Spinner) app.screen().findViewById(R.id.province);
		ListView libraries = (ListView) app.screen().findViewById(R.id.libraries);
		// Bergamo is the province selected at start and lists one library. Position 7 lists two,
		// and the second of those is the one checked below.
		assertEquals("Bergamo", province.getSelectedItem().toString());
		assertEquals(1, libraries.getAdapter().getCount());
		province.setSelection(7);
		App.idle();
		assertEquals(2, libraries.getAdapter().getCount());
		View row = libraries.getAdapter().getView(1, null, libraries);
		Library sempione = (Library) libraries.getAdapter().getItem(1);
		CheckBox check = (CheckBox) row.findViewById(R.id.libraryCheck);
		assertFalse(check.isChecked());
		// The checkbox toggles the library in AppState's favourites. A freshly built row for the
		// same item then comes out checked, so the adapter reads the state back rather than
		// keeping it in the view.
		check.performClick();
		assertTrue(AppState.getInstance().isFavoriteLibrary(sempione));
		assertTrue(((CheckBox) libraries.getAdapter().getView(1, null, libraries).findViewById(R.id.libraryCheck)).isChecked());
		check.performClick();
		assertFalse(AppState.getInstance().isFavoriteLibrary(sempione));
	}

	@Test
	public void teamShowsItsTextsAndOpensLinksInAChooser() throws Exception {
		App app = App.open();
		app.tapTab(3);
		String screen = app.describe();
		assertTrue(screen, screen.contains("COSA") && screen.contains("COME") && screen.contains("CHI"));
		// links and urls are paired by index. Each link must open a chooser whose wrapped intent
		// carries the matching URL.
		int[] links = { R.id.iodl, R.id.regione, R.id.opac };
		String[] urls = { "http://www.dati.gov.it/iodl/2.0/", "https://dati.lombardia.it/",
				"http://www.biblioteche.regione.lombardia.it/OPACRL/cat/SF" };
		for (int i = 0; i < links.length; i++) {
			app.click(links[i]);
			Intent chooser = started();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(urls[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		}
	}

	static String help(App app) {
		// The help button is looked up on the home activity, not on the tab's screen, and the
		// dialog's message is returned as text.
		app.home.findViewById(R.id.title_help).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void helpButtonShowsTheHelpOfTheScreenInFrontWhenItsTabComesBack() throws Exception {
		App app = App.open();
		assertTrue(help(app).startsWith("Cerca un libro indicando titolo, autore o ISBN."));
		search(app, R.id.titolo_radio, "il");
		assertTrue(help(app).startsWith("Scegli il libro che ti interessa."));
		app.tapTab(3);
		assertTrue(help(app).startsWith("Leggi attentamente questa sezione"));
		app.tapTab(2);
		// After leaving for the settings and coming back to tab 0, the expected help is the search
		// form's again.
		app.tapTab(0);
		assertTrue(help(app).startsWith("Cerca un libro indicando titolo, autore o ISBN."));
	}

	@Test
	public void aTabsTapsReachItsListenerWhateverOrderTheTabsRegisterIn() throws Exception {
		App app = App.open();
		final int[] taps = new int[1];
		// This listener is registered for the team tab before Preferiti registers its own. It must
		// still receive the team tab's taps.
		TabMenu.addOnClickTabListener(TabTeamActivity.class, new TabMenu.OnClickTabListener() {
			public void notifyClickWithoutFocus() {
			}

			public void notifyClickWithFocus() {
				taps[0]++;
			}
		});
		// Preferiti registers now, after Team.
		app.tapTab(1);
		// The first tap only switches to the team tab. The second, made while team is already in
		// front, is the one counted by notifyClickWithFocus, giving 1.
		app.tapTab(3);
		app.tapTab(3);
		assertEquals(1, taps[0]);
	}

	@Test
	public void withoutAnAutofocusCameraTheScanIsRefused() throws Exception {
		App app = App.open();
		Button camera = (Button) app.screen().findViewById(R.id.camera);
		// With no autofocus camera the button carries the broken-camera icon. A click only toasts
		// and leaves CercaActivity in front.
		assertEquals(R.drawable.camera_broken, shadowOf(camera.getCompoundDrawables()[0]).getCreatedFromResId());
		app.click(R.id.camera);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Azione non consetita"));
		assertTrue(app.screen() instanceof CercaActivity);
	}
}
