package de.ixmevo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import de.ixmevo.misc.AppState;

/**
 * Hands the presses of the canvas's two blank commands to its screen as the soft keys: the
 * command of priority 1 is the left one.
 */
public class CanvasCommandListener implements CommandListener {
	/**
	 * The canvas whose current screen receives the soft key presses.
	 */
	private MainCanvas canvas;

	public CanvasCommandListener(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public void commandAction(Command c, Displayable d) {
		// A press that arrives before any screen has been set on the canvas is dropped.
		if (canvas.getDisplay() != null)
			canvas.getDisplay().keyPressed(c.getPriority() == 1 ? AppState.leftSoftKey : AppState.rightSoftKey);
	}
}
