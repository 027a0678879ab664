/*
 * Drives the advanced search form with simulated key presses and checks what it leaves in AppState
 * and on the form stack: what each field accepts, when the soft keys search or go back, and that
 * the options survive a reload from storage.
 */
package de.ixmevo;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import de.ixmevo.misc.AppState;

public class AdvancedSearchScreenTest {
	@Before
	public void openForm() throws Exception {
		// Each test starts from home with the stack and search options emptied; clearing the focus
		// and pressing FIRE opens the form with the digits-only box focused.
		Phone.start();
		EbayMain.formStack.removeAllElements();
		AppState.keyword = "";
		AppState.minPrice = AppState.maxPrice = AppState.endsIn = "0";
		AppState.digitsOnly = false;
		AppState.sortMode = 0;
		Phone.screen().setFocus(null);
		Phone.key(Phone.FIRE);
		assertTrue(Phone.screen() instanceof AdvancedSearchScreen);
		Phone.key(Phone.DOWN); // from the digits-only box to the keyword
	}

	@Test
	public void searchKeepsTheOptionsAndHandsOverTheKeyword() throws Exception {
		AdvancedSearchScreen form = (AdvancedSearchScreen) Phone.screen();
		Phone.type("lamp");
		assertEquals(form.searchLabel, form.rightSoftLabel.getText());
		assertEquals(form.okLabel, form.leftSoftLabel.getText());
		Phone.key(Phone.DOWN);
		// The price field keeps two decimals, so the last 5 is refused and the minimum becomes
		// "12.55"; the x in "4x0" is refused as well, giving "40".
		Phone.type("12.555");
		Phone.key(Phone.DOWN);
		Phone.type("4x0");
		Phone.key(Phone.DOWN);
		Phone.type("3");
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		// FIRE two rows below the end-time field switches the sort mode from 0 to 1.
		Phone.key(Phone.FIRE);
		assertEquals(1, AppState.sortMode);
		Phone.key(AppState.rightSoftKey);

		assertEquals("lamp", AppState.keyword);
		assertEquals("12.55", AppState.minPrice);
		assertEquals("40", AppState.maxPrice);
		assertEquals("3", AppState.endsIn);
		assertEquals("lamp", ((Object[]) EbayMain.formStack.peek())[1]);
		assertSame(form, Phone.screen()); // the result screen is not part of this program

		// Zeroing the fields and calling load brings the searched values back, so the search
		// stored them.
		AppState.minPrice = AppState.maxPrice = "0";
		AppState.sortMode = 0;
		AppState.load();
		assertEquals("12.55", AppState.minPrice);
		assertEquals("40", AppState.maxPrice);
		assertEquals(1, AppState.sortMode);
	}

	@Test
	public void anAllDigitKeywordSkipsTheFilters() throws Exception {
		Phone.type("12345");
		Phone.key(Phone.DOWN);
		Phone.type("9");
		Phone.key(AppState.leftSoftKey); // OK while an edit is pending runs the search
		// An all-digit keyword lands in element 0 of the stack entry rather than 1, and the typed
		// minimum price is not applied.
		assertEquals("12345", ((Object[]) EbayMain.formStack.peek())[0]);
		assertEquals("0", AppState.minPrice);
	}

	@Test
	public void anEmptyKeywordDoesNotSearch() throws Exception {
		Phone.key(AppState.rightSoftKey);
		assertTrue(EbayMain.formStack.empty());
		assertEquals("", AppState.keyword);
	}

	@Test
	public void backGoesHomeOrToTheOpenerAndClearsTheKeptKeyword() throws Exception {
		Phone.key(AppState.leftSoftKey);
		assertSame(Phone.app.homeScreen, Phone.screen());

		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.type("vase");
		Phone.key(AppState.rightSoftKey);
		Phone.key(Phone.UP); // leaving the first input row drops the pending OK
		Phone.key(AppState.leftSoftKey);
		assertSame(Phone.app.homeScreen, Phone.screen());
		assertEquals("", AppState.keyword);
	}

	@Test
	public void formWithoutAStateOpensAndSearches() throws Exception {
		Phone.app.setCurrent(new AdvancedSearchScreen(null));
		Phone.key(Phone.DOWN);
		Phone.type("vase");
		EbayMain.formStack.push(new Object[0]); // the form that the result replaces
		Phone.key(AppState.rightSoftKey);
		assertEquals("vase", AppState.keyword);
		// Searching takes the pushed entry off again, so the stack ends empty.
		assertTrue(EbayMain.formStack.empty());
	}

	@Test
	public void digitsOnlyTogglesTheKeywordBetweenDigitsAndText() throws Exception {
		AdvancedSearchScreen form = (AdvancedSearchScreen) Phone.screen();
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		// With digits only on, "a1" keeps just the 1; switching it off lets "b" follow, giving
		// "1b".
		Phone.type("a1");
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.type("b");
		Phone.key(AppState.rightSoftKey);
		assertEquals("1b", AppState.keyword);
		assertFalse(AppState.digitsOnly);
	}
}
