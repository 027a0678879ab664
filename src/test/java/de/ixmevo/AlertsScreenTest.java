/*
 * Checks the alerts screen against a local HTTP server fed from a data file: login, listing alerts
 * and bookings, hiding, stopping and clearing alerts, server errors, the row limit and cancelling
 * progress.
 */
package de.ixmevo;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.ixmevo.misc.AppState;
import de.ixmevo.misc.Store;
import de.ixmevo.objects.Alert;

public class AlertsScreenTest {
	@Before
	public void openAlerts() throws Exception {
		Phone.start();
		AppState.hiddenAlerts.removeAllElements();
		AppState.username = "anna"; // a screen that has loaded loads again when it is shown
		AppState.password = "secret";
		// Screen 3 is the alerts screen; settle waits until its first load ends.
		Phone.app.showScreen(3, null);
		Phone.settle();
	}

	@After
	public void restore() {
		// A test that lowers the row limit gets 10 back here.
		AppState.alertLimit = 10;
	}

	private void getAlerts(String username, String password) throws Exception {
		AppState.username = username;
		AppState.password = password;
		// The first options-menu entry reloads the alerts, or opens the login screen when no
		// credentials are set.
		Phone.menu(0, -1);
	}

	@Test
	public void logsInAndListsAlertsAndBookings() throws Exception {
		FormScreen alerts = Phone.screen();
		AppState.username = AppState.password = null;
		Phone.menu(0, -1);
		assertTrue(Phone.screen() instanceof LoginScreen);
		Phone.type("anna");
		Phone.key(Phone.DOWN);
		Phone.type("secret");
		Phone.key(AppState.rightSoftKey);
		Phone.settle();

		assertSame(alerts, Phone.screen());
		assertEquals("anna", AppState.username);
		assertEquals(3, AppState.alerts.size());
		assertEquals(2, AppState.bookings.size()); // the ended one is left out
		// Three alerts and two bookings make five selectable rows.
		assertEquals(5, Phone.rows(alerts));
		assertEquals("1003", ((Alert) Phone.focused().getData()).getItemId()); // newest first
		// The alert revision is saved as the first int of store 9.
		assertEquals(AppState.alertRevision, Store.read((byte) 9).readInt());
	}

	@Test
	public void hiddenAlertStaysHiddenThroughTheReload() throws Exception {
		getAlerts("anna", "secret");
		// The right soft key hides the focused alert: the list still holds three, but only four
		// rows are shown.
		Phone.key(AppState.rightSoftKey);
		Phone.settle();
		assertEquals(3, AppState.alerts.size());
		assertEquals(4, Phone.rows(Phone.screen()));
	}

	@Test
	public void stoppedAlertIsGoneOnTheNextLoad() throws Exception {
		getAlerts("ben", "letmein");
		assertEquals(1, AppState.alerts.size());
		// The third item in the second entry's menu stops the alert; later loads no longer return
		// it.
		Phone.menu(1, 2);
		assertEquals(0, AppState.alerts.size());
		getAlerts("ben", "letmein");
		assertEquals(0, AppState.alerts.size());
		assertEquals(1, Phone.rows(Phone.screen()));
	}

	@Test
	public void userWithoutBookingsGetsTheAlertsAndNoBookings() throws Exception {
		getAlerts("cleo", "tulip");
		assertNull(Phone.screen().popup);
		assertEquals(1, AppState.alerts.size());
		assertEquals(0, AppState.bookings.size());
		assertEquals(1, Phone.rows(Phone.screen()));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		getAlerts("anna", "guess");
		// A refused password shows the message for result code 1 in a popup; the right soft key
		// closes it.
		assertEquals(Messages.get("ERROR_1"), Phone.screen().popup.getText());
		Phone.key(AppState.rightSoftKey);
		assertNull(Phone.screen().popup);
	}

	@Test
	public void pageWithMoreEntriesThanTheLimitShowsTheFirstOnes() throws Exception {
		AppState.alertLimit = 4;
		getAlerts("anna", "secret");
		// With a limit of 4, only four of the five rows appear.
		assertEquals(4, Phone.rows(Phone.screen()));
	}

	@Test
	public void clearedAlertsLeaveTheBookingsListed() throws Exception {
		getAlerts("anna", "secret");
		Phone.menu(2, -1);
		assertEquals(0, AppState.alerts.size());
		assertEquals(2, Phone.rows(Phone.screen()));
	}

	@Test
	public void cancelEventEndsTheProgress() throws Exception {
		FormScreen alerts = Phone.screen();
		alerts.showProgress("a", "b", "c", "d", 5, true);
		Thread.sleep(520);
		// Releasing the right soft key while progress is shown sets cancelled and removes the
		// popup.
		alerts.keyReleased(AppState.rightSoftKey);
		assertTrue(alerts.cancelled);
		assertNull(alerts.popup);
	}
}
