/*
 * Tests the copies of an edition, from the libraries screen to a copy's card, its contact actions
 * and the mail that sends its details, all against the backend replacement. libraries and loan
 * reach those screens as a person would, through App and HomeTest.search, after making one library
 * a favourite so the favourites group has a row. handle registers a handler for an intent so the
 * app finds one, and started reads what it launched. The mail test runs a local GreenMail SMTP
 * server and reads back what the app sent.
 */
package it.readit.readitclient;

import static it.readit.readitclient.HomeTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import it.readit.readitclient.cerca.BibliotecheActivity;
import it.readit.readitclient.cerca.SchedaLoanActivity;
import it.readit.readitclient.domain.LoanStatus;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The copies of an edition in the libraries, a copy's card, its actions and its mail. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {

	/** Opens the libraries holding edition number `edition` of I promessi sposi, with Sormani a favourite. */
	static App libraries(int edition) throws Exception {
		App app = App.open();
		// The favourite is added before the search, so that library moves into the first group of
		// the libraries screen.
		AppState.getInstance().addFavoriteLibrary(AppState.getInstance().getLibrariesByProvince("MI").get(0));
		search(app, R.id.isbn_radio, "9788804668237");
		// Cercalo on the book card lists the editions; the pick then opens the libraries of the
		// chosen one.
		app.click(R.id.cercalo);
		app.pick(edition);
		return app;
	}

	/** The card of the copy in row `row` of the libraries screen. */
	static App loan(int row) throws Exception {
		App app = libraries(0);
		app.pick(row);
		return app;
	}

	static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A hidden view reads as null, so a test can tell a hidden field from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void librariesAreGroupedUnderTheirHeaders() throws Exception {
		App app = libraries(0);
		assertTrue(app.screen() instanceof BibliotecheActivity);
		ListView list = app.list();
		String[] rows = new String[list.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Rows are built straight from the adapter, so rows off screen count too; the idle
			// lets work a row starts finish before its text is read.
			View row = list.getAdapter().getView(i, null, list);
			App.idle();
			// A header row has a title view; a copy row joins its six fields with "|", with a
			// hidden field read as null.
			rows[i] = row.findViewById(R.id.title) != null ? text(row, R.id.title)
					: text(row, R.id.itemName) + "|" + text(row, R.id.itemSection) + "|" + text(row, R.id.itemProvince)
							+ "|" + text(row, R.id.itemLoanCondition) + "|" + text(row, R.id.itemDescription)
							+ "|" + text(row, R.id.itemAdditionalDescription);
		}
		assertEquals("Nelle tue biblioteche preferite", rows[0]);
		assertEquals("Sala di lettura|Biblioteca Sormani|(MI)|Ammesso al prestito|Disponibile|null", rows[1]);
		assertEquals("Nelle biblioteche della tua provincia", rows[2]);
		assertEquals("Biblioteca Parco Sempione|null|(MI)|Ammesso al prestito|In prestito|Rientro previsto il 20/12", rows[3]);
		assertEquals("In tutte le altre biblioteche", rows[4]);
		assertEquals("Fondo antico|Biblioteca Angelo Mai|(BG)|Escluso dal prestito|null|null", rows[5]);
		assertEquals("Biblioteca Queriniana|null|(BS)|Ammesso al prestito|" + LoanStatus.INFO_NON_DISPONIBILE + "|null", rows[6]);
		// Three headers and five copies; the last copy row is checked only by this count.
		assertEquals(8, rows.length);

		// Picking a header opens nothing, and the libraries screen stays in front.
		app.pick(0);
		assertTrue(app.screen() instanceof BibliotecheActivity);
	}

	@Test
	public void emptyGroupsHaveNoHeaderAndNoCopyMeansNoLoan() throws Exception {
		App app = App.open();
		search(app, R.id.isbn_radio, "9788845278655");
		app.click(R.id.cercalo);
		app.pick(1);
		// Row 1 is an edition with no copy, so the toast comes and the editions list stays.
		assertEquals("Prestito non disponibile", ShadowToast.getTextOfLatestToast());
		app.pick(0);
		// Only one group has copies, so the list is its header and a single row.
		assertEquals(2, app.list().getCount());
		assertTrue(app.describe().contains("In tutte le altre biblioteche\nBiblioteca Queriniana"));
	}

	@Test
	public void copyCardShowsItsDetailsAndOpeningHours() throws Exception {
		App app = loan(1);
		View card = app.screen().getWindow().getDecorView();
		assertTrue(app.screen() instanceof SchedaLoanActivity);
		assertEquals("I promessi sposi", text(card, R.id.titolo));
		assertEquals("Inventario: SOR 10234", text(card, R.id.inventario));
		assertEquals("Collocazione: LET 853 MAN", text(card, R.id.collocazione));
		assertEquals("Biblioteca Sormani", text(card, R.id.biblioteca));
		// Section and building share one text, one per line.
		assertEquals("Sala di lettura\nPalazzo Sormani", text(card, R.id.section));
		assertEquals("Stato: Disponibile", text(card, R.id.stato));
		assertEquals("Corso di Porta Vittoria 6; 20122 Milano", text(card, R.id.indirizzo));
		assertEquals("02 88463350", text(card, R.id.telefono));
		assertEquals("sormani@biblioteche.example", text(card, R.id.email));
		assertEquals("www.sormani.example", text(card, R.id.www));
		app.click(R.id.orari);
		// The hours open in a dialog; getRootView reaches its whole layout from one known view.
		View hours = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lunedi).getRootView();
		assertEquals("Lun.: 9-19", text(hours, R.id.lunedi));
		assertEquals("Dom.: chiuso", text(hours, R.id.domenica));
	}

	@Test
	public void copyNotLentShowsItsConditionAndUnknownContactsAreHidden() throws Exception {
		App app = loan(5);
		View card = app.screen().getWindow().getDecorView();
		// For a copy excluded from loan, the loan condition takes the place of the availability.
		assertEquals("Stato: Escluso dal prestito", text(card, R.id.stato));
		assertEquals("Fondo antico", text(card, R.id.section));
		// A missing phone number or web address is hidden, not shown empty.
		assertNull(text(card, R.id.telefono));
		assertNull(text(card, R.id.www));
		assertEquals("info@angelomai.example", text(card, R.id.email));
	}

	static void handle(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// Any package and class will do: the resolve info only has to exist for the intent to find
		// a handler.
		info.activityInfo.packageName = "some.app";
		info.activityInfo.name = "some.app.Handler";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	static Intent started() {
		// Returns null when nothing was started, and each call takes one started intent off the
		// queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void actionsOpenDialerMailBrowserAndMap() throws Exception {
		App app = loan(1);
		handle(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02 88463350")));
		handle(new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sormani.example")));
		// The map intent carries the copy's coordinates and its full address.
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.4616,9.199?q=Corso di Porta Vittoria 6; 20122 Milano")));
		app.click(R.id.telefono);
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		app.click(R.id.email);
		assertEquals("sormani@biblioteche.example", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		app.click(R.id.www);
		assertEquals("http://www.sormani.example", started().getDataString());
		app.click(R.id.indirizzo);
		assertEquals("geo", started().getData().getScheme());
	}

	@Test
	public void actionNothingTakesGivesItsToast() throws Exception {
		App app = loan(1);
		// No handler is registered here, so no call starts and the toast says so.
		app.click(R.id.telefono);
		assertNull(started());
		assertEquals(app.home.getString(R.string.call_intent_not_available), ShadowToast.getTextOfLatestToast());
	}

	static void send(App app, String expectedAddress) {
		app.click(R.id.spediscimi);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers the device account's name, or the predefined address once one is set,
		// which takes its place.
		assertEquals(expectedAddress, ((EditText) dialog.findViewById(R.id.address)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	static String html(Part part) throws Exception {
		Object content = part.getContent();
		if (content instanceof Multipart) {
			// Follows the first body part down through nested multiparts to a leaf and returns its
			// content as text.
			return html(((Multipart) content).getBodyPart(0));
		}
		return content.toString();
	}

	@Test
	public void spediscimiMailsTheCopysDetails() throws Exception {
		App app = loan(1);
		shadowOf(AccountManager.get(app.home)).addAccount(new Account("persona@example.org", "com.google"));
		send(app, "persona@example.org");
		// No mail server runs yet, so the first send fails with the app's error toast.
		assertEquals("Impossibile invivare la mail, riprova piu tardi", ShadowToast.getTextOfLatestToast());

		AppState.getInstance().setPredefinedEmail("lettore@example.org");
		// The server listens where the app's mail sender connects and accepts the user it logs in
		// as.
		GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
		mail.setUser("YOUR_EMAIL_USER", "YOUR_EMAIL_PASSWORD");
		mail.start();
		try {
			send(app, "lettore@example.org");
			assertEquals("Mail inviata con successo.", ShadowToast.getTextOfLatestToast());
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("ReadIt - Dettagli del libro: I promessi sposi", message.getSubject());
			assertEquals("lettore@example.org", message.getAllRecipients()[0].toString());
			String body = html(message);
			// Each detail must appear as the whole text of an HTML element, hence the brackets
			// around it.
			for (String detail : new String[] { ">I promessi sposi<", ">Disponibile<", ">LET 853 MAN<", ">SOR 10234<",
					">Sala di lettura - Biblioteca Sormani<", ">Corso di Porta Vittoria 6, 20122 Milano<", ">02 88463350<" }) {
				assertTrue(detail, body.contains(detail));
			}
		} finally {
			mail.stop();
		}
	}
}
