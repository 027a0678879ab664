/*
 * Builds a search form with a keyword field, a digits-only check box, minimum and maximum price
 * fields, an ends-in field, and two radio groups for sort order and listing filter. When the form
 * is confirmed it starts a screen switch. Selections and field values go into shared AppState
 * fields, and the form reads them back when it is built again; an empty price or ends-in field is
 * stored as "0" and shown as empty. Each row carries a numeric id, which onItemSelected and the
 * key handlers use to tell input rows, radio rows and the check box apart. searchEnabled decides
 * whether the left soft key leaves the form or is re-dispatched as AppState.searchKey.
 */
package de.ixmevo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import de.dynetic.gui.CheckBox;
import de.dynetic.gui.Component;
import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.ImageItem;
import de.dynetic.gui.InputField;
import de.dynetic.gui.Label;
import de.dynetic.gui.Panel;
import de.ixmevo.misc.AppState;
import de.ixmevo.misc.Currencies;

/**
 * Search screen for entering a keyword.
 */

public class AdvancedSearchScreen extends FormScreen {

	// Labels and their input fields are placed in the same row.

	// UI elements
	private InputField endsInField;
	/**
	 * Price and ends-in fields are numeric (TextField.DECIMAL).
	 */
	private InputField minPriceField;
	private InputField maxPriceField;
	private InputField keywordField;
	private Label minPriceLabel, maxPriceLabel, endsInLabel;
	private Panel priceRow, maxPriceRow, keywordRow, endsInRow;
	/**
	 * One panel per filter option, indexed like filterOptionNames and showOnlyIcons, so index i of
	 * each belongs to the same row.
	 */
	private Panel showOnlyRows[];
	/**
	 * One panel per sort option, indexed like sortOptionNames and sortIcons.
	 */
	private Panel sortRows[];
	private CheckBox digitsOption;
	private ImageItem showOnlyIcons[], sortIcons[];

	// Filter modes
	private String filterOptionNames[];

	// Sort modes
	private String sortOptionNames[] = null;

	// Unique IDs for rows
	private int idBaseShow = 1000, idBaseSort = 2000, selectedId;

	// Whether the state is stored when going back
	private boolean saveOnBack = true;
	
	/**
	 * Slot 0 is read as an Integer target mode, slot 1 is the keyword text, slot 2 is an Integer
	 * where 0 turns saveOnBack on, and slot 3 is the search type. The numeric-keyword path writes
	 * the keyword String into slot 0, and both search paths write the keyword into slot 1. Which
	 * of those paths pushes this array onto EbayMain.formStack is decided in keyPressed.
	 */
	private Object savedState[] = null;

	// State of search button
	private boolean searchEnabled = false;

	/**
	 * Mode passed to screen 17 when targetMode is not 1; s[3] replaces this default when it can be
	 * read.
	 */
	private int searchType = 1;

	/**
	 * s may be null: the form then opens empty with the default modes, and its state is kept in
	 * an array of its own.
	 */
	public AdvancedSearchScreen(Object s[]) {
		super(Messages.get("TITLE_ADV_SEARCH_OPT"), -1, false);

		// Keeping the caller's array means keyPressed writes slots 0 and 1 into the same object
		// that the caller passed.
		savedState = s != null ? s : new Object[4];

		// Labels take 40% of the screen width, and the price and ends-in fields get the rest of
		// contentWidth; on a 240-pixel screen the label is 96 pixels wide.
		int labelWidth = GuiScreen.screenWidth * 40 / 100;

		filterOptionNames = new String[] { Messages.get("FILTER_OPTIONS_1"),
				Messages.get("FILTER_OPTIONS_2"), Messages.get("FILTER_OPTIONS_3") };

		sortOptionNames = new String[] {
				Messages.get("SEARCH_OPTIONS_SORT_TIME_1"),
				Messages.get("SEARCH_OPTIONS_SORT_TIME_2"),
				Messages.get("SEARCH_OPTIONS_SORT_PRICE_1"),
				Messages.get("SEARCH_OPTIONS_SORT_PRICE_2"),
				Messages.get("SEARCH_OPTIONS_SORT_BEST_MATCH") };

		// The check box starts from AppState.digitsOnly, and its id 222 is the one onItemSelected
		// tests for.
		digitsOption = new CheckBox(Messages.get("TEXT_ADVS_DIGITS"),
				0, -1, backgroundColor, font, contentWidth);
		digitsOption.setId(222);
		digitsOption.setItemListener(this);
		digitsOption.setChecked(AppState.digitsOnly);

		setMenu(null, null);
		setCommand(backLabel, -3);

		// Add title
		addTitle(Messages.get("TEXT_ADVS_SFOR"));

		// Keyword (row 1, column 1)
		keywordRow = new Panel(contentWidth, -1, -1, 1);
		keywordRow.setItemListener(this);
		keywordRow.setFocusable(true);
		keywordRow.setBorderColor(0xA9A9A9); 
		keywordRow.setBackgroundColor(backgroundColor);
		keywordRow.setId(500);

		keywordField = new InputField(AppState.inputMode,
				TextField.ANY, contentWidth, -1);

		// Both casts share one try, so if either fails the search type keeps its default of 1.
		// s[2] is read outside the try and must hold an Integer whenever s is given.
		if (s != null) {
			try {
				targetMode = ((Integer) s[0]).intValue();
				searchType = ((Integer) s[3]).intValue();
			} catch (Throwable t) {
			}

			saveOnBack = ((Integer) s[2]).intValue() == 0;
		}

		// Keyword constraints follow the check box, and onItemSelected switches them the same way
		// when it is toggled.
		if (digitsOption.isChecked()) {
			keywordField.setConstraints(TextField.DECIMAL);
		}
		else {
			keywordField.setConstraints(TextField.ANY);
		}

		keywordField.setFocusable(true);
		keywordField.setBorderColor(0x808080);
		keywordField.setStretched(true);
		keywordField.setBackgroundColor(backgroundColor);
		keywordField.setFont(font);
		keywordField.setPredictive(true);

		if (s != null && s.length > 1) {
			keywordField.setText((String) s[1]);
		}

		// This runs after s[1] is applied, so a non-empty AppState.keyword takes precedence.
		if (AppState.keyword.length() > 0) {
			keywordField.setText(AppState.keyword);
		}

		keywordField.setInputListener(this);

		keywordRow.add(keywordField, 1);

		addItem(digitsOption, contentPane, 5);

		// One mode label serves the keyword, price and ends-in fields, so it shows the input mode
		// of whichever field is being edited.
		final Label inputModeLabel = new Label("abc",
				0, -1, smallFont, contentWidth);
		inputModeLabel.setFocusable(false);
		inputModeLabel.setStyle(3);
		keywordField.setModeLabel(inputModeLabel);

		addItem(inputModeLabel, contentPane, 0);

		// Keyword
		addItem(keywordRow, contentPane, 1);

		priceRow = new Panel(contentWidth, -1, -1, 2);
		maxPriceRow = new Panel(contentWidth, -1, -1, 2);
		endsInRow = new Panel(contentWidth, -1, -1, 2);

		addTitle(Messages.get("TEXT_ADVS_PRICED"));

		priceRow.setItemListener(this);
		priceRow.setFocusable(true);
		priceRow.setId(300);

		maxPriceRow.setItemListener(this);
		maxPriceRow.setFocusable(true);
		maxPriceRow.setId(400);
		
		endsInRow.setItemListener(this);
		endsInRow.setFocusable(true);
		endsInRow.setId(600);

		// The currency symbol comes from AppState.currencyIndex(), which picks the entry in
		// Currencies.symbols.
		minPriceLabel = new Label(Messages.get("TEXT_ADVS_MIN") + "(" +
						Currencies.symbols[AppState.currencyIndex()] + "):",
						0, -1, -1, 0, font, labelWidth);

		minPriceLabel.setFocusable(false);

		minPriceField = new InputField(AppState.inputMode, TextField.DECIMAL, contentWidth - labelWidth, -1);
		minPriceField.setBorderColor(0xA9A9A9);
		minPriceField.setStretched(true);
		minPriceField.setBackgroundColor(backgroundColor);
		minPriceField.setConstraints(TextField.DECIMAL);
		minPriceField.setFont(font);

		minPriceField.setInputListener(this);
		minPriceField.setDecimalInput(true);
		minPriceField.setOptions(AppState.priceOptions());
		minPriceField.setModeLabel(inputModeLabel);

		// "0" means no limit and leaves the field empty. keyPressed stores "0" for an empty field,
		// so the two directions round-trip.
		if (!AppState.minPrice.equals("0")) {
			minPriceField.setText(formatPrice(AppState.minPrice));
		}

		maxPriceLabel = new Label(Messages.get("TEXT_ADVS_MAX") + "(" +
				Currencies.symbols[AppState.currencyIndex()] + "):",
				0, -1, -1, 0, font, labelWidth);
		maxPriceLabel.setFocusable(false);

		maxPriceField = new InputField(AppState.inputMode, TextField.DECIMAL, contentWidth - labelWidth, -1);
		maxPriceField.setBorderColor(0xA9A9A9);
		maxPriceField.setStretched(true);
		maxPriceField.setBackgroundColor(backgroundColor);
		maxPriceField.setConstraints(TextField.DECIMAL);
		maxPriceField.setFont(font);

		maxPriceField.setInputListener(this);
		maxPriceField.setDecimalInput(true);

		maxPriceField.setOptions(AppState.priceOptions());
		maxPriceField.setModeLabel(inputModeLabel);

		if (!AppState.maxPrice.equals("0")) {
			maxPriceField.setText(formatPrice(AppState.maxPrice));
		}

		endsInLabel = new Label(Messages.get("TEXT_ADVS_ENDSIN"),
				0, -1, -1, 0, font, labelWidth);
		endsInLabel.setFocusable(false);

		endsInField = new InputField(AppState.inputMode, TextField.DECIMAL,
				contentWidth - labelWidth, -1);
		endsInField.setBorderColor(0xA9A9A9);
		endsInField.setStretched(true);
		endsInField.setBackgroundColor(backgroundColor);
		endsInField.setConstraints(TextField.DECIMAL);
		endsInField.setFont(font);

		endsInField.setInputListener(this);
		endsInField.setModeLabel(inputModeLabel);

		// The ends-in value is also passed through formatPrice before it is shown.
		if (!AppState.endsIn.equals("0")) {
			endsInField.setText(formatPrice(AppState.endsIn));
		}

		priceRow.add(minPriceLabel, 1);
		priceRow.add(minPriceField, 1);

		maxPriceRow.add(maxPriceLabel, 1);
		maxPriceRow.add(maxPriceField, 1);

		endsInRow.add(endsInLabel, 1);
		endsInRow.add(endsInField, 1);

		priceRow.setLayoutMode(1);
		maxPriceRow.setLayoutMode(1);
		
		endsInRow.setLayoutMode(1);

		// Price range
		addItem(priceRow, contentPane, 5);
		addItem(maxPriceRow, contentPane, 5);
		
		// Ends in
		addTitle(Messages.get("TEXT_ADVS_LOPTIONS"));
		addItem(endsInRow, contentPane, 5);

		// Sort modes
		addTitle(Messages.get("TEXT_ADVS_SORTBY"));
		// Both arrays take their size from the option names, so the five sort labels give five
		// rows.
		sortRows = new Panel[sortOptionNames.length];
		sortIcons = new ImageItem[sortOptionNames.length];

		// Labels in radio rows are narrowed by this amount so that the icon and the text together
		// fit in contentWidth.
		int radioIconSize = Math.max(ebayMain.radioOnIcon.getWidth(),
				ebayMain.radioOffIcon.getHeight());

		for (int i = 0; i < sortRows.length; i++) {
			sortRows[i] = new Panel(contentWidth,
					-1, -1, 2);

			Label t = new Label(sortOptionNames[i],
					0,
					-1,
					font,
					contentWidth - radioIconSize);

			// Only the row whose index equals AppState.sortMode starts with the filled radio icon;
			// if sortMode is out of range, every row starts empty.
			if (i == AppState.sortMode) {
				sortIcons[i] = new ImageItem(ebayMain.radioOnIcon);
			}
			else {
				sortIcons[i] = new ImageItem(ebayMain.radioOffIcon);
			}

			sortRows[i].add(sortIcons[i], 1);
			sortRows[i].add(t, 1);
			sortRows[i].setItemListener(this);
			sortRows[i].setFocusable(true);
			sortRows[i].setPadding(10);
			sortRows[i].setBackgroundColor(backgroundColor);
			sortRows[i].setGradient(highlightColor, 0xFFFFFF, 200);
			// Sort rows get ids 2000 to 2004, which updateSelection turns back into an index by
			// subtracting idBaseSort.
			sortRows[i].setId(i + idBaseSort);

			addItem(sortRows[i], contentPane, 5);
		}

		// Show only
		addTitle(Messages.get("TEXT_ADVS_SHOWONLY"));
		// The size is fixed at 3, matching the three entries of filterOptionNames.
		showOnlyRows = new Panel[3];
		showOnlyIcons = new ImageItem[3];

		for (int i = 0; i < showOnlyRows.length; i++) {
			showOnlyRows[i] = new Panel(contentWidth,
					-1, -1, 2);

			Label t = new Label(filterOptionNames[i],
					0,
					-1,
					font,
					contentWidth - radioIconSize);

			if (i == AppState.filterMode) {
				showOnlyIcons[i] = new ImageItem(ebayMain.radioOnIcon);
			}
			else {
				showOnlyIcons[i] = new ImageItem(ebayMain.radioOffIcon);
			}

			showOnlyRows[i].add(showOnlyIcons[i], 1);
			showOnlyRows[i].add(t, 1);
			showOnlyRows[i].setItemListener(this);
			showOnlyRows[i].setFocusable(true);
			showOnlyRows[i].setPadding(10);
			showOnlyRows[i].setBackgroundColor(backgroundColor);
			showOnlyRows[i].setGradient(highlightColor, 0xFFFFFF, 200);
			// Filter rows get ids 1000 to 1002.
			showOnlyRows[i].setId(i + idBaseShow);

			addItem(showOnlyRows[i], contentPane, 5);
		}

		// A pre-filled keyword shows the search label straight away, while the left soft key stays
		// Back until the user edits a field.
		if (keywordField.getText().length() > 0) {
			rightSoftLabel.setText(searchLabel);
			leftSoftLabel.setText(backLabel);
			searchEnabled = false;
		}
	}

	/**
	 * Deactivates each input field and drops the reference before the base release. The null
	 * checks make a second call skip fields that are already released.
	 */
	public void release() {
		if (endsInField != null) {
			endsInField.setActive(false);
			endsInField = null;
		}

		if (minPriceField != null) {
			minPriceField.setActive(false);
			minPriceField = null;
		}

		if (maxPriceField != null) {
			maxPriceField.setActive(false);
			maxPriceField = null;
		}

		if (keywordField != null) {
			keywordField.setActive(false);
			keywordField = null;
		}

		super.release();
	}

	/**
	 * Item listener for the rows and the check box; the item's id decides what the selection does.
	 */
	public void onItemSelected(Component item) {
		if (item == null) {
			return;
		}

		selectedId = item.getId();

		// Ids below 1000 are the input rows (300 to 600) and the check box. Selecting an input row
		// does nothing here, and 222 flips the digits-only state together with the keyword
		// constraints, then relayouts.
		if ((selectedId < idBaseShow) && (selectedId < idBaseSort) || selectedId == 222) {
			if (selectedId == 222)
			{
				if (!digitsOption.isChecked()) {
					digitsOption.setChecked(true);
					keywordField.setConstraints(TextField.DECIMAL);
				}
				else {
					digitsOption.setChecked(false);
					keywordField.setConstraints(TextField.ANY);
				}
				relayout();
			}
			return;
		}
		// Only ids of 1000 and above reach the radio update.
		updateSelection();
	}

	/**
	 * Ids from 1000 to 1999 select a filter and ids of 2000 and above select a sort mode. For
	 * example, id 2003 gives index 3: sortIcons[3] gets the on icon, the other four get the off
	 * icon, and AppState.sortMode becomes 3.
	 */
	private void updateSelection() {
		if (selectedId >= idBaseShow && selectedId < idBaseSort) {
			for (int i = 0; i < filterOptionNames.length; i++) {
				if (i == selectedId - idBaseShow) {
					showOnlyIcons[i].setImage(ebayMain.radioOnIcon);
					AppState.filterMode = (short) i;
				}
				else {
					showOnlyIcons[i].setImage(ebayMain.radioOffIcon);
				}
			}
		}
		else if (selectedId >= idBaseSort)
			// Sort mode
		{
			for (int i = 0; i < sortOptionNames.length; i++) {
				if (i == selectedId - idBaseSort) {
					sortIcons[i].setImage(ebayMain.radioOnIcon);
					AppState.sortMode = (short) i;
				}
				else {
					sortIcons[i].setImage(ebayMain.radioOffIcon);
				}
			}
		}
	}

	/**
	 * The right soft label shows search only while the keyword is non-empty, which matches
	 * keyPressed ignoring the right soft key for an empty keyword.
	 */
	public void onKeywordChanged(InputField field) {
		if (keywordField.getText().length() == 0) {
			rightSoftLabel.setText("");
		}
		else {
			rightSoftLabel.setText(searchLabel);
		}

		// Confirming with the left key is enabled only once the field has text and the caret has
		// moved past its start.
		if (field.getText().length() > 0 && field.getCaretPosition() > 0) {
			searchEnabled = true;
			// set search option
			leftSoftLabel.setText(okLabel);
		}
		else {
			searchEnabled = false;
			// reset search option
			leftSoftLabel.setText(backLabel);
		}
	}

	/**
	 * Offers each key to the focused input field first, then handles the soft keys and FIRE, and
	 * passes everything else to the base screen for navigation.
	 */
	public void keyPressed(int keyCode) {
		int ga = 0;
		try {
			// Codes without a game action make getGameAction throw; ga then stays 0.
			ga = getGameAction(keyCode);
		} catch (Throwable t) {
		}
		// Pass key presses to the focused input field.
		Component current = getFocused();
		if (current != null && current instanceof Panel) {
			Component child = ((Panel) current).getFocusedChild();
			if (child != null && child instanceof InputField) {
				// A key that the field reports as handled is consumed here and never reaches the
				// soft-key logic.
				if (((InputField) child).handleKey(keyCode, ga)) {
					return;
				}
			}
		}
		// Left soft key: confirm the edited value or go back.
		if (keyCode == AppState.leftSoftKey) {
			// While an edit is pending, the left key is re-dispatched as AppState.searchKey
			// instead of leaving the form.
			if (searchEnabled) {
				keyPressed(AppState.searchKey);
				return;
			}

			if (saveOnBack) {
				storeState();
			}
			// With no stored form to return to, screen 1 is shown. Otherwise the keyword and
			// digits-only state are cleared before going back, so the next form built starts
			// empty.
			if (EbayMain.formStack.empty()) {
				ebayMain.showScreen(1, null);
			}
			else {
				AppState.digitsOnly = false;
				AppState.keyword = "";
				goBack();
			}
			return;
		}
		else if (keyCode == AppState.rightSoftKey) {
			// Do search.
			{
				String keyword = keywordField.getText();
				// An empty keyword makes the right key do nothing.
				if (keyword.length() <= 0) {
					return;
				}
				AppState.digitsOnly = digitsOption.isChecked();
				AppState.keyword = keyword;

				// A numeric keyword takes a separate path: it is remembered, the saved state is
				// pushed and screen 23 is opened. Price, ends-in and persistSettings are skipped.
				if (AppState.isNumeric(keyword)) {
					savedState[0] = keyword;

					rememberKeyword(keyword);
					EbayMain.formStack.push(savedState);
					ebayMain.showScreen(23,
							new Object[] {
									keyword,
									keyword,
									new Integer(82),
									null });
					return;
				}

				String text;

				// Each empty field is stored as "0", the value that the constructor treats as no
				// limit.
				if ((text = minPriceField.getText()).length() > 0) {
					AppState.minPrice = text;
				}
				else {
					AppState.minPrice = "0";
				}

				if ((text = maxPriceField.getText()).length() > 0) {
					AppState.maxPrice = text;
				}
				else {
					AppState.maxPrice = "0";
				}

				// Ends in
				if ((text = endsInField.getText()).length() > 0) {
					AppState.endsIn = text;
				}
				else {
					AppState.endsIn = "0";
				}

				savedState[1] = keywordField.getText();

				persistSettings();

				// With target mode 1 this form's state is pushed so it can be returned to, and
				// mode 82 is sent. Any other mode pops the top of the form stack instead and sends
				// searchType.
				if (targetMode == 1) {
					EbayMain.formStack.push(savedState);

					ebayMain.showScreen(17,
							new Object[] {
									keywordField.getText(),
									keywordField.getText(),
									new Integer(82) });
				}
				else {
					// delete last form on stack
					EbayMain.formStack.pop();

					ebayMain.showScreen(17,
							new Object[] {
									keywordField.getText(),
									keywordField.getText(),
									new Integer(searchType) });
				}
				return;
			}
		}
		else if (ga == Canvas.FIRE &&
				(current = getFocused()) != null &&
				(current.getId() == 300 || current.getId() == 400 || current.getId() == 500 || current.getId() == 600) ) {
			// Call "right-key"-event handler.
			keyPressed(AppState.rightSoftKey);
			// Don't call super.keyPressed, and thereby prevent the scrollable
			// container
			// from performing its custom scroll logic.
			return;
		}
		else if (ga == Canvas.DOWN &&
				(current = getFocused()) != null &&
				current.getId() == 600) {
			// Down from the ends-in row, the last input row, or up from the keyword row leaves the
			// input rows, so the left key returns to Back before the base screen moves focus.
			searchEnabled = false;
			leftSoftLabel.setText(backLabel);
		}
		else if (ga == Canvas.UP &&
				(current = getFocused()) != null &&
				current.getId() == 500) {
			searchEnabled = false;
			leftSoftLabel.setText(backLabel);
		}
		// Keys not consumed above reach the base screen, which handles focus movement and
		// scrolling.
		super.keyPressed(keyCode);
	}

	/**
	 * Repeats are dropped while an input field has focus; otherwise they go to the base screen.
	 */
	public void keyRepeated(int keyCode) {
		// Swallow repeated keys while an input field is focused.
		Component current = getFocused();
		if (current != null && current instanceof Panel) {
			Component child = ((Panel) current).getFocusedChild();
			if (child != null && child instanceof InputField) {
				return;
			}
		}
		super.keyRepeated(keyCode);
	}

	/**
	 * Releases go to the focused input field so it sees the end of a press it received through
	 * handleKey.
	 */
	public void keyReleased(int keyCode) {
		// Pass key releases to the focused input field.
		Component current = getFocused();
		if (current != null && current instanceof Panel) {
			Component child = ((Panel) current).getFocusedChild();
			if (child != null && child instanceof InputField) {
				((InputField) child).handleKeyRelease(keyCode);
				return;
			}
		}
		super.keyReleased(keyCode);
	}

	/**
	 * An open popup or options menu gets the pointer first, and an event already handled by
	 * pointerHandled stops here.
	 */
	public void pointerReleased(int x, int y) {
		if (popup != null) {
			super.pointerReleased(x, y);
			return;
		}
		else if (optionsMenu != null) {
			if (optionsMenu.isOpen()) {
				super.pointerReleased(x, y);
				return;
			}
		}

		if (pointerHandled()) {
			return;
		}
		
		Component current = getFocused();
		// Tapping anywhere other than the four input rows cancels the pending confirm and restores
		// Back on the left key.
		if (current != null && !(current.getId() == 300 || current.getId() == 400 || current.getId() == 500 || current.getId() == 600)) {
			searchEnabled = false;
			leftSoftLabel.setText(backLabel);
		}

		super.pointerReleased(x, y);
	}

	/**
	 * Any text in the edited field enables the left-key confirm; clearing the field disables it.
	 */
	public void onEditChanged(InputField field) {
		if (field.getText().length() > 0) {
			searchEnabled = true;
			// set search option
			leftSoftLabel.setText(okLabel);
		}
		else {
			searchEnabled = false;
			// reset search option
			leftSoftLabel.setText(backLabel);
		}
	}

	/**
	 * This variant goes by caret position instead of text length, so the confirm is enabled only
	 * when the caret is past the first position.
	 */
	public void onNumberChanged(InputField field) {
		if (field == null) {
			return;
		}
		
		if (field.getCaretPosition() <= 0) {
			searchEnabled = false;
			leftSoftLabel.setText(backLabel);
		}
		else {
			searchEnabled = true;
			leftSoftLabel.setText(okLabel);
		}
	}
}
