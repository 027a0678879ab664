package de.ixmevo;

import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import de.dynetic.gui.Component;
import de.ixmevo.misc.AppState;
import stubserver.AlertServer;

/** Runs the MIDlet in MicroEmulator without a window, and the server stand-in, once for all tests. */
class Phone {
	/**
	 * Negative codes are the emulator's navigation keys; type sends characters as positive codes.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, CLEAR = -8;
	static EbayMain app;

	static EbayMain start() throws Exception {
		// Started once; every later call only returns to the home screen.
		if (app == null) {
			Headless.main(new String[] { "--usesystemclassloader", "de.ixmevo.EbayMain" });
			// Waits at most 5 s (100 × 50 ms) for the MIDlet to show its first screen.
			for (int i = 0; i < 100 && (FormScreen.ebayMain == null || FormScreen.ebayMain.current() == null); i++)
				Thread.sleep(50);
			app = FormScreen.ebayMain;
			// Port 0 takes any free port; the URL is built from the port that was given.
			HttpServer server = AlertServer.start(0, "stubs/server/data.txt");
			AppState.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
		}
		app.showScreen(1, null);
		return app;
	}

	static FormScreen screen() {
		return app.current();
	}

	/** A key pressed and released, as the phone sends it. */
	static void key(int code) throws InterruptedException {
		if (code == AppState.rightSoftKey)
			Thread.sleep(520); // MainCanvas drops a right soft key within 500 ms of a press
		app.canvas.keyPressed(code);
		app.canvas.keyReleased(code);
	}

	static void type(String text) throws InterruptedException {
		for (int i = 0; i < text.length(); i++)
			key(text.charAt(i));
	}

	/** Opens the options menu and chooses an entry, then one of its item menu if given. */
	static void menu(int entry, int item) throws InterruptedException {
		key(AppState.leftSoftKey);
		for (int i = 0; i < entry; i++)
			key(DOWN);
		key(FIRE);
		for (int i = 0; i < item; i++)
			key(DOWN);
		// An item of -1 chooses only the menu entry.
		if (item >= 0)
			key(FIRE);
		settle();
	}

	/** Waits for the screen's load to end. */
	static void settle() throws InterruptedException {
		Thread.sleep(100);
		// Gives up after about 5 s more, even if the load goes on.
		for (int i = 0; i < 100 && (AppState.loading || screen().busy); i++)
			Thread.sleep(50);
	}

	/** The rows of the screen that can be selected. */
	static int rows(FormScreen s) {
		// Resetting the focus puts it on the first row; moveFocus(1) then counts the others until
		// it fails, and the focus is reset again afterwards.
		s.setFocus(null);
		int n = s.getFocused() != null && s.getFocused().isFocusable() ? 1 : 0;
		while (s.contentPane.moveFocus(1))
			n++;
		s.setFocus(null);
		return n;
	}

	static Component focused() {
		return screen().getFocused();
	}
}
