/*
 * Opens the app and prints its screen from inside one Robolectric test, so the normal test runner
 * can run it. It asserts nothing and passes unless opening or searching throws.
 */
package it.readit.readitclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app under Robolectric, with the backend replacement, and prints what the
 * screen shows. With -Dreadit.query=TEXT it then searches TEXT by title and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		App app = App.open();
		System.out.println("=== ReadIt ===\n" + app.describe());
		String query = System.getProperty("readit.query");
		if (query != null) {
			HomeTest.search(app, R.id.titolo_radio, query);
			System.out.println("=== Cerca: " + query + " ===\n" + app.describe());
		}
	}
}
