/*
 * Displays a three-pixel-high strip of seven colour segments across its full width. The strip is
 * rebuilt as an RGB image whenever setBounds changes the width, and the widget is not selectable.
 */
package de.ixmevo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import de.dynetic.gui.GuiScreen;
import de.dynetic.gui.ImageItem;

/**
 * Widget that displays a colored band.
 */

public class ColorBandWidget extends ImageItem {

  public ColorBandWidget(int width) {
    super(createBandImage(width));
    setSelectable(false);
    setStretched(true);
  }

  /**
   * Draws the band at its top-left corner; when the width is zero there is no image and nothing is
   * drawn.
   */
  public void paint(GuiScreen d, Graphics g, int x, int y, boolean sel) {
    if (getImage() != null)
      g.drawImage(getImage(), x, y, 0);
  }

  private static Image createBandImage(int width) {
    
    final int RED = 0xff0000;
    final int CRIMSON = 0x9b0032;
    final int PUREBLUE = 0x000099;
    final int DARKORANGE = 0xd06800;
    final int YELLOW = 0xffcc00;
    final int OLIVE = 0x999800;
    final int YELLOWGREEN = 0x99cc00;

    final int height = 3;
    // A width of zero has no pixels to show: the band is then empty, without an image.
    if (width <= 0)
      return null;
    // Row-major ARGB buffer.
    int[] bandFragment = new int[width * height];

    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        // Boundaries use integer percentages of the width. With a width of 100, x 0–20 is red,
        // 21–25 crimson, 26–45 blue, 46–50 orange, 51–70 yellow, 71–75 olive and 76–99
        // yellow-green.
        if (x <= width * 20 / 100)
          bandFragment[width * y + x] = RED;
        else if (x > width * 20 / 100 && x <= width * 25 / 100)
          bandFragment[width * y + x] = CRIMSON;
        else if (x > width * 25 / 100 && x <= width * 45 / 100)
          bandFragment[width * y + x] = PUREBLUE;
        else if (x > width * 45 / 100 && x <= width * 50 / 100)
          bandFragment[width * y + x] = DARKORANGE;
        else if (x > width * 50 / 100 && x <= width * 70 / 100)
          bandFragment[width * y + x] = YELLOW;
        else if (x > width * 70 / 100 && x <= width * 75 / 100)
          bandFragment[width * y + x] = OLIVE;
        else if (x >= width * 70 / 100)
          bandFragment[width * y + x] = YELLOWGREEN;
      }
    }

    // Passing false for processAlpha makes every pixel opaque.
    return Image.createRGBImage(bandFragment, width, height, false);
  }

  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // The image is recreated at the new width, so the band always spans the laid-out width.
    setImage(createBandImage(w));
  }
}
