/*
 * Takes the username and password, stores them with the other settings through persistSettings,
 * then shows the screen whose id AppState.nextScreen holds.
 */
package de.ixmevo;

import javax.microedition.lcdui.TextField;

import de.dynetic.gui.InputField;
import de.ixmevo.misc.AppState;

/**
 * Takes the username and password for the server, keeps them and returns to the screen that
 * asked for them.
 */
public class LoginScreen extends FormScreen {
	private InputField username = field(TextField.ANY), password = field(TextField.PASSWORD);

	public LoginScreen() {
		super(Messages.get("TITLE_LOGIN"), 0, false);
		setCommand(backLabel, -3);
		rightSoftLabel.setText(okLabel);
		// The note appears only when errorCode is -10 at construction.
		if (AppState.errorCode == -10)
			addTitle(Messages.get("TEXT_LOGIN_NEEDED"));
		addTitle(Messages.get("TEXT_USERNAME"));
		addItem(username, contentPane, 2);
		addTitle(Messages.get("TEXT_PASSWORD"));
		addItem(password, contentPane, 2);
	}

	private InputField field(int constraints) {
		InputField field = new InputField(AppState.inputMode, constraints, contentWidth - 8, -1);
		field.setBorderColor(0x808080);
		field.setFont(font);
		return field;
	}

	public void keyPressed(int key) {
		// With an empty username, the right soft key gets the usual handling and nothing is saved.
		if (key != AppState.rightSoftKey || username.getText().length() == 0) {
			super.keyPressed(key);
			return;
		}
		AppState.username = username.getText();
		AppState.password = password.getText();
		// Cleared so a later login screen built for reuse omits the note.
		AppState.errorCode = 0;
		persistSettings();
		ebayMain.showScreen(AppState.nextScreen, null);
	}
}
