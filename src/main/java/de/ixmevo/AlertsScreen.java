package de.ixmevo;

import de.dynetic.event.ActionListener;
import de.dynetic.gui.Column;
import de.dynetic.gui.Element;
import de.dynetic.gui.Label;
import de.dynetic.gui.Row;
import de.ixmevo.misc.AppState;
import de.ixmevo.misc.ItemPanel;
import de.ixmevo.misc.ServerException;
import de.ixmevo.misc.StringUtil;
import de.ixmevo.objects.Alert;
import de.ixmevo.objects.Booking;
import de.ixmevo.objects.Item;
import de.ixmevo.objects.ItemLoader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * This screen shows all received alerts and booked items.
 */
public class AlertsScreen extends FormScreen implements ActionListener
{
  private String[] mainMenuItems = { Messages.get("MENU_GET_ALERTS"),
      Messages.get("MENU_PRODUCT_ACTIONS"),
      Messages.get("MENU_CLEAR_ALERTS"),
      Messages.get("MENU_SETTINGS"), Messages.get("MENU_HELP"),
      Messages.get("MENU_ABOUT"), Messages.get("MENU_EXIT"), };
  private String[] alertMenuItems = { Messages.get("MENU_OPEN"),
      Messages.get("MENU_HIDE"),
      Messages.get("MENU_STOP_ALERTS"), };

  /**
   * Current scroll position
   */
  private int scrollPos = 0;

  /**
   * number of received alerts
   */
  private short receivedCount = 0;

  /**
   * number of bookings
   */
  private short bookingCount = 0;

  /**
   * number of received alerts and bookings together
   */
  private short totalCount = 0;

  /**
   * end position of the received alerts shown on a page
   */
  private short receivedEnd = 0;

  /**
   * end position of the bookings shown on a page
   */
  private short bookingEnd = 0;

  /**
   * start position of the received alerts shown on a page
   */
  private short receivedStart = 0;

  /**
   * start position of the bookings shown on a page
   */
  private short bookingStart = 0;

  /**
   * Mode indicator in normal mode
   */
  private final int modeNormal = 0;

  /**
   * Mode indicator in stop mode
   */
  private final int modeStop = 1;

  /**
   * Mode indicator in refresh mode
   */
  private final int modeRefresh = 2;

  /**
   * Mode indicator in pin mode
   */
  private final int modePin = 3;

  /**
   * Mode indicator
   */
  private int mode;

  /**
   * current alert in stop mode
   */
  private Alert alertToStop;

  /**
   * item selected in stop mode
   */
  private Item itemToWatch;

  /**
   * Default constructor to get alerts and list booked items. Initializes the
   * mode, clears the screen history and registers this screen. Alerts will be
   * loaded if the user can be identified.
   */
  public AlertsScreen()
  {
    super(Messages.get("TITLE_ALERTS"), 3, true);

    // Refresh mode only redraws the cached lists. Normal mode, which fetches from the server, is
    // chosen only when alertVersion is above zero and either a pin or a username and password are
    // set.
    mode = modeRefresh;
    alertToStop = null;
    itemToWatch = null;

    setBackground(0xFFFFFF);

    // The history is emptied, so no earlier screens remain behind this one.
    EbayMain.history.removeAllElements();

    setTitle("", -2);

    mode = modeRefresh;

    if (AppState.alertVersion > 0)
    {
      if ((AppState.usePin && AppState.pin != null)
          || (AppState.username != null && AppState.password != null))
      {
        mode = modeNormal;
      }
    }

    ebayMain.addScreen(this);
  }

  /**
   * Sets up menus and soft keys, loads alerts and booked items depending on
   * the mode and shows them.
   */
  public void refresh()
  {
    // Cleared so that a cancel from an earlier load does not abort this one.
    cancelled = false;

    try
    {

      /* initialize menu and soft keys */
      setCommands(Messages.get("CMD_OPTIONS"), mainMenuItems);
      setMenuItems(alertMenuItems, 1);
      // Soft key 1 runs command 101, which hides the focused alert.
      softKeys.bindKey(1, 101);

      /* initialize item cache */
      if (AppState.alerts == null)
      {
        AppState.alerts = new Vector(0, 1);
      }

      if (AppState.bookings == null)
      {
        AppState.bookings = new Vector(0, 1);
      }

      switch (mode)
      {
        // Pin mode returns before the lists are drawn. The finally block still clears the loading
        // flags.
        case modePin:
          AppState.nextScreen = 3;
          params = new Object[] { null, null };
          showPrompt(Messages.get("TEXT_REGISTER_PIN"));
          computePageRange((short) scrollPos);
          return;

        case modeStop:
          if (alertToStop != null)
          {
            stopAlert();
          }

          if (itemToWatch != null)
          {
            showItem(itemToWatch, true);
            itemToWatch = null;
          }

          // Counts are taken after stopAlert, so a stopped alert is no longer included.
          receivedCount = (short) AppState.alerts.size();
          bookingCount = (short) AppState.bookings.size();
          totalCount = (short) (receivedCount + bookingCount);
          computePageRange((short) scrollPos);

          setContent(new ItemPanel(0, 0, 0xFFFFFF));
          break;

        case modeRefresh:
          receivedCount = (short) AppState.alerts.size();
          bookingCount = (short) AppState.bookings.size();
          totalCount = (short) (receivedCount + bookingCount);
          computePageRange((short) scrollPos);

          setContent(new ItemPanel(0, 0, 0xFFFFFF));
          break;

        case modeNormal:
          // A fresh load always starts from the first page.
          scrollPos = 0;
          loadAlerts();
          loadBookedItems();
          receivedCount = (short) AppState.alerts.size();
          bookingCount = (short) AppState.bookings.size();
          totalCount = (short) (receivedCount + bookingCount);
          computePageRange((short) scrollPos);
          setContent(new ItemPanel(0, 0, 0xFFFFFF));
          break;
      }

      if (AppState.alerts == null || AppState.bookings == null
          || AppState.alerts.size() == 0 && AppState.bookings.size() == 0)
      {
        softKeys.setVisible(1);
        softKeys.setSelected(1);
      }

      showReceivedAlerts();
      showBookings();

      if (mode != modeStop)
      {
        EbayMain.focusScreen = this;
        ebayMain.setCurrent(this);
      }

    }
    catch (Throwable error)
    {
      showError(error);
    }
    finally
    {
      hideProgress();
      AppState.loading = false;
      ready = true;
      busy = false;
    }
  }

  /**
   * This method adds a group header for the alerts and a group for each alert.
   */
  private void showReceivedAlerts()
  {
    addSectionTitle(Messages.get("TEXT_MY_RECEIVED_ALERTS"));

    if (AppState.alerts != null)
    {
      if (AppState.alerts.isEmpty())
      {
        softKeys.disableKey(2);
        showNoAlerts();
      }
      else if (AppState.alerts.size() > 0)
      {
        // Ends are exclusive and the list is walked backwards, so the last appended alert is shown
        // first. With receivedStart 0 and receivedEnd 3 the indices shown are 2, 1, 0.
        for (int i = receivedEnd; i > receivedStart; i--)
        {
          Alert alert = (Alert) AppState.alerts.elementAt(i - 1);
          addAlertItem(alert);
        }
      }
      else
      {
        softKeys.disableKey(2);
        showNoAlerts();
      }
    }
    else
    {
      softKeys.disableKey(2);
      showNoAlerts();
    }
  }

  /**
   * This method adds a group showing that no alerts have been received.
   */
  private void showNoAlerts()
  {
    ItemPanel panel = new ItemPanel(width, -1, 0xFFFFFF);
    Row inner = new Row(1);
    Label title = new Label(Messages.get("TEXT_ALERTS_NO_ALERTS"),
        0, 0xFFFFFF, smallFont, width);

    title.setAlignment(2);

    inner.add(title, 1);
    panel.add(inner);
    panel.setSelectable(false);
    addRow(panel, contentPane, 5);
  }

  /**
   * This method adds a group showing the message for the given key.
   */
  private void showMessageItem(String key)
  {
    ItemPanel panel = new ItemPanel(width, -1, 0xFFFFFF);
    Row inner = new Row(1);
    Label title = new Label(Messages.get(key), 0,
        0xFFFFFF, smallFont, width);

    title.setAlignment(2);

    inner.add(title, 1);
    panel.add(inner);
    addRow(panel, contentPane, 5);
  }

  /**
   * This method shows items that are in the booking list.
   */
  private void showBookings() throws Throwable
  {
    addSectionTitle(Messages.get("TEXT_MY_BOOKINGS"));

    boolean bookings = false;

    if (AppState.bookings == null)
    {
      showMessageItem("TEXT_NO_ITEMS");
      return;
    }
    else if (AppState.bookings.isEmpty())
    {
      showMessageItem("TEXT_NO_ITEMS");
      return;
    }

    if (AppState.bookings.size() > 0)
    {
      // The booking window is walked in reverse in the same way as the alerts.
      for (int i = bookingEnd; i > bookingStart; i--)
      {
        Booking booking = (Booking) AppState.bookings.elementAt(i - 1);
        // The global item list is tried before the local cache.
        Item item = AppState.findItem(booking.getItemId());

        if (item == null)
        {
          item = AppState.findCachedItem(booking.getItemId());
        }

        if (item != null)
        {
          bookings = true;

          if (!item.isLoaded())
          {
            addItem(item, true);
          }
        }
      }
    }

    // The no-items message appears only when no booking in the window resolves to an item.
    if (!bookings)
    {
      showMessageItem("TEXT_NO_ITEMS");
    }
  }

  /**
   * This method adds a group displaying attributes of an alert.
   */
  private void addAlertItem(Alert alert)
  {
    // Hidden alerts are skipped here but still take a slot in the page range, so a page can hold
    // fewer panels than alertLimit.
    if (alert.isHidden()) return;

    int rowSpacing = 10;

    /* size of the title sign */
    int titleSignSize = ebayMain.titleSign.getHeight();
    // The 10 subtracted matches the 10-wide spacer column between sign and text. A width of 240
    // and a sign of 30 leave 200 for the text.
    int textWidth = width - titleSignSize - 10;

    /* title */
    Label header = new Label(alert.getTitle(), titleColor,
        -1, Fonts.bold, textWidth);

    /* subtitle, at most two lines */
    String description = alert.getSubtitle();
    String[] descLines = Label.wrap(description, Fonts.small,
        textWidth - 5);

    // Longer subtitles are cut to their first two wrapped lines.
    if (descLines.length > 2)
    {
      String[] content = new String[2];
      content[0] = descLines[0];
      content[1] = descLines[1];
      descLines = content;
    }

    Label subheader = new Label(descLines, 0,
        -1, Fonts.small, textWidth);

    /* bid */
    String bid = alert.getDescription();
    Label priceText = new Label(bid, 192784672,
        -1, Fonts.bold, textWidth);

    /* shipping info */
    Label shippingLabel = null;
    String shipping = alert.getShipping();

    // An empty or "-" shipping value still yields a label, so the price row always has its two
    // cells.
    if (shipping.equals("") || shipping.equals("-"))
    {
      shippingLabel = new Label("", 0, -1,
          Fonts.small, textWidth);
    }
    else
    {
      shippingLabel = new Label(" + "+shipping+" S&H", 0,
          -1, Fonts.small, textWidth);
    }

    String timeText = AppState.formatDate(StringUtil.split(alert.getDate(), '-'));

    Label timeLabel = null;

    if (timeText != null)
    {
      timeLabel = new Label(timeText, 0, -1,
          Fonts.small, textWidth - 5);
    }

    // The sign column is made as tall as the stacked text labels, so the sign is aligned within
    // that height.
    int headerHeight = header.getHeight()
        + subheader.getHeight()
        + priceText.getHeight()
        + (timeLabel != null ? timeLabel.getHeight() : 0);

    /* bundle title sign */
    Row leftColumn = new Row(titleSignSize, headerHeight, -1, 1);
    leftColumn.addAligned(ebayMain.titleSign, 3, 1);

    /* assemble alert title */
    Column alertTitle = new Column(titleSignSize, headerHeight, -1);
    alertTitle.add(leftColumn);

    /* header */
    Row titleLine = new Row(1);
    titleLine.add(header, 1);

    /* item subtitle */
    Row subtitleLine = new Row(1);
    subtitleLine.add(subheader, 1);

    /* item price */
    Row priceLine = new Row(2);
    priceLine.add(priceText, 1);
    priceLine.add(shippingLabel, 1);

    /* add timestamp */
    Row timeLine = null;

    if (timeLabel != null)
    {
      timeLine = new Row(1);
      timeLine.add(timeLabel, 1);
    }

    /* add title and subtitle */
    Column contentColumn = new Column(textWidth, -1, -1);
    contentColumn.add(titleLine);
    contentColumn.add(subtitleLine);
    contentColumn.add(priceLine);

    /* add timestamp */
    if (timeLine != null)
    {
      contentColumn.add(timeLine);
    }

    /* merge title sign and text */
    Row contentRow = new Row(3);
    contentRow.add(alertTitle, 1);
    contentRow.add(new Column(10, -1, -1), 1);
    contentRow.add(contentColumn, 1);

    ItemPanel panel = new ItemPanel(width, -1, 0xFFFFFF);
    panel.setBackground(0xFFFFFF);
    panel.setSpacing(rowSpacing * 2);
    panel.setPadding(padding);
    panel.setHighlight(highlightColor, 0xFFFFFF, 200);
    panel.add(contentRow);
    panel.setSelectable(true);
    // Key and data let handleAction and the open, hide and stop commands find the alert behind the
    // focused panel.
    panel.setKey(alert.getItemId());
    panel.setListener(this);
    panel.setData(alert);
    addRow(panel, contentPane, 10);
  }

  /**
   * This method is used to get alerts from the server. Stores the alert
   * revision and adds the received alerts.
   */
  private void loadAlerts() throws Throwable
  {
    showProgress(Messages.get("LOADING_ALERTS_TITLE"),
        Messages.get("LOADING_ALERTS_SUBTITLE"),
        Messages.get("LOADING_ALERTS_MESSAGE"),
        Messages.get("LOADING_ALERTS_INFO"), 5, true);

    // Each cancel check throws a bare Exception, which refresh passes to showError. The finally
    // block of refresh still resets the loading flags.
    if (cancelled) throw new Exception();

    // A missing pin or missing credentials are sent as "0". Username and password are encoded, the
    // pin is not. Only page 1 is requested.
    fetch(AppState.serverUrl + "getalerts.do?appID="
            + AppState.appId
            + "&pin="
            + ((AppState.pin == null) ? "0" : AppState.pin)
            + "&username="
            + ((AppState.username == null) ? "0" : StringUtil
                .encode(AppState.username))
            + "&password="
            + ((AppState.password == null) ? "0" : StringUtil
                .encode(AppState.password)) + "&page=" + "1"
            + "&alertlimit=" + AppState.alertLimit);

    if (cancelled) throw new Exception();

    int resultSize = 0;
    String data[] = connection.readStrings();

    if (cancelled) throw new Exception();

    if (connection.getResultCode() == 0)
    {
      // The last string is the alert revision and all others are alerts, so five strings give four
      // alerts.
      resultSize = data.length - 1;
      AppState.alertRevision = Integer.parseInt(data[data.length - 1]);

      saveSession();
      // The revision is written to store 9 before the old alerts are dropped.
      ByteArrayOutputStream memStream = cache
          .openStore((byte) 9);
      DataOutputStream out = new DataOutputStream(memStream);
      out.writeInt(AppState.alertRevision);
      out.flush();
      memStream.flush();
      cache.saveStore(memStream.toByteArray(), (byte) 9);
      out.close();
      out = null;
      memStream.close();
      memStream = null;

      /* de-activate outdated alert data */
      flushAlerts();
      // Reset after the refetch. The constructor only starts in normal mode while this is above
      // zero.
      AppState.alertVersion = 0;

      /* add alerts */
      for (int i = 0; i < resultSize; i++)
      {
        // Alerts are appended in server order and shown in reverse.
        Alert alert = new Alert(data[i]);
        AppState.alerts.addElement(alert);
      }
    }
    else
    {
      // A nonzero result code leaves the stored alerts and the revision untouched.
      throw new ServerException(connection.getResultCode());
    }
  }

  /**
   * Loads the booked items from the server and updates the item caches.
   */
  private void loadBookedItems() throws Throwable
  {
    if (cancelled) throw new Exception();

    fetch(AppState.serverUrl + "getbookeditems.do?appID="
            + AppState.appId
            + "&pin="
            + ((AppState.pin == null) ? "0" : AppState.pin)
            + "&username="
            + ((AppState.username == null) ? "0" : StringUtil
                .encode(AppState.username))
            + "&password="
            + ((AppState.password == null) ? "0" : StringUtil
                .encode(AppState.password)) + "&width="
            + AppState.itemWidth);

    if (cancelled) throw new Exception();

    // The reply starts with a result code, ahead of the images.
    int responseCode = connection.getStream().readInt();

    if (responseCode != 0)
    {
      // On a nonzero code the rest of the reply is read and discarded. The method then returns
      // without an error and keeps the previous bookings.
      connection.getStream().readInt();
      connection.readStrings();
      return;
    }

    int resultSize;

    try
    {
      // Images come before the item strings, one per item, and their count sets how many strings
      // are parsed.
      imageData = parseImages(connection.getStream());
      resultSize = imageData.length;
    }
    catch (Throwable e)
    {
      /* remove all */
      AppState.bookings.removeAllElements();
      // If the images can't be parsed, all bookings and store 12 are dropped. A failure to clear
      // the store is ignored.
      saveSession();

      if (cache != null)
      {
        try
        {
          cache.clearStore((byte) 12);
        }
        catch (Throwable e2)
        {
        }
      }
      return;
    }

    String data[] = connection.readStrings();

    if (cancelled) throw new Exception();

    if (connection.getResultCode() == 0)
    {
      /* bookings have been changed, clear old entries */
      AppState.bookings.removeAllElements();

      Item[] foundItems = new Item[resultSize];

      for (int i = 0; i < resultSize; i++)
      {
        /* extract substrings of search items */
        String[] subStrings = StringUtil.split(data[i], '|');
        // Each string is split on '|' and needs at least 14 fields. Field 0 is the item key, 1 to
        // 6 build the item, 8 is the time left, 10 to 12 are 0/1 flags and 13 is the booking id.
        Booking booking = new Booking();
        
        /* create new item */
        foundItems[i] = new Item(subStrings[0], subStrings[1], subStrings[2],
            subStrings[3], subStrings[4], subStrings[5], subStrings[6],
            (short) 0);

        foundItems[i].setTimeLeft(subStrings[8]);
        foundItems[i].setImage(imageData[i]);        
        booking.itemKey = subStrings[0];
        booking.watched = (Integer.parseInt(subStrings[10]) == 1);
        booking.pinned = (Integer.parseInt(subStrings[11]) == 1);
        booking.alerting = (Integer.parseInt(subStrings[12]) == 1);
        booking.bookingId = Integer.parseInt(subStrings[13]);

        /* don't add items that are ended */
        if (!foundItems[i].isEnded())
        {
          // Ended items get no booking, but they still update the caches below before being
          // removed.
          AppState.bookings.addElement(booking);
        }

        String itemId = foundItems[i].getKey();

        // Only an item without a loader is added to the item list and gets a started loader.
        // Otherwise the cached copy takes the new price, bid count and time left.
        if (!AppState.hasItemLoader(itemId))
        {
          AppState.items.addElement(foundItems[i]);
          /* add loader to enrich search results */
          ItemLoader loader = new ItemLoader(itemId);
          loader.start();

          if (AppState.itemLoaders == null)
          {
            AppState.itemLoaders = new Vector(0, 1);
          }

          AppState.itemLoaders.addElement(loader);
          AppState.loaderCount++;
        }
        else
        {
          /* update item in items cache */
          Item cachedItem = AppState.findItem(itemId);

          if (cachedItem != null)
          {
            cachedItem.setPrice(foundItems[i].getPrice());
            cachedItem.setBidCount(foundItems[i].getBidCount());
            cachedItem.setTimeLeft(foundItems[i].getTimeLeft());
            AppState.updateItem(cachedItem);
          }
        }

        /* also update item in the local item cache */
        Item bookedItem = AppState.findCachedItem(itemId);

        // The local item cache is updated as well, whichever branch ran above.
        if (bookedItem != null)
        {
          bookedItem.setPrice(foundItems[i].getPrice());
          bookedItem.setBidCount(foundItems[i].getBidCount());
          bookedItem.setTimeLeft(foundItems[i].getTimeLeft());
          AppState.updateItem(bookedItem);
        }

        if (foundItems[i].isEnded()) 
        {
          AppState.removeItem(itemId);
        }          
      }

      updateCounts();
      layoutItems();
      updateMenu();
      updateHeader();
    }
    else
    {
      throw new ServerException(connection.getResultCode());
    }
  }

  /**
   * This method stops alerts.
   */
  private void stopAlert() throws Throwable
  {
    if (alertToStop == null) return;

    showProgress(Messages.get("LOADING_STOP_ALERT_TITLE"),
        Messages.get("LOADING_STOP_ALERT_SUBTITLE"),
        Messages.get("LOADING_STOP_ALERT_MESSAGE") + " \""
            + alertToStop.getSubtitle() + "\"",
        Messages.get("LOADING_STOP_ALERT_INFO"), 5, true);

    if (cancelled) throw new Exception();

    fetch(AppState.serverUrl + "alertunsubscribe.do?appID="
            + AppState.appId
            + "&pin="
            + ((AppState.pin == null) ? "0" : AppState.pin)
            + "&username="
            + ((AppState.username == null) ? "0" : StringUtil
                .encode(AppState.username))
            + "&password="
            + ((AppState.password == null) ? "0" : StringUtil
                .encode(AppState.password)) + "&itemid="
            + alertToStop.getItemId());

    // The reply strings are read before the result code is checked.
    connection.readStrings();

    if (connection.getResultCode() == 0)
    {
      showProgress(Messages.get("LOADING_ALERTS_STOPPED_TITLE"),
          Messages.get("LOADING_ALERTS_STOPPED_SUBTITLE"),
          Messages.get("LOADING_ALERTS_STOPPED_MESSAGE"),
          Messages.get("LOADING_ALERTS_STOPPED_INFO"), 2, true);

      // The alert is removed locally only after the server confirms. On an error alertToStop stays
      // set, so a later refresh in stop mode sends it again.
      AppState.alerts.removeElement(alertToStop);
      AppState.removeAlert(alertToStop.getItemId());
      updateMenu();
      alertToStop = null;
    }
    else
    {
      throw new ServerException(connection.getResultCode());
    }
  }

  /**
   * Opens the details of the alert or item behind a selected panel. Other
   * actions are passed to the super class.
   * 
   * @param action Event generated by the user.
   */
  public void handleAction(Element action)
  {

    if (action instanceof ItemPanel)
    {
      try
      {
        // Alerts open by subtitle and items by title. Both push an empty history entry before
        // dispatching. Errors are ignored and the screen stays as it is.
        Object data = action.getData();

        if (data instanceof Alert)
        {
          Alert alert = (Alert) data;
          EbayMain.history.push(new Object[] { null, null });
          ebayMain.dispatch(23,
              new Object[] {
                  alert.getSubtitle(),
                  alert.getItemId(),
                  new Integer(3) });
        }

        if (data instanceof Item)
        {
          Item item = (Item) data;
          EbayMain.history.push(new Object[] { null, null });
          ebayMain.dispatch(23,
              new Object[] {
                  item.getTitle(),
                  item.getKey(),
                  new Integer(3) });
        }
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      super.handleAction(action);
    }
  }

  /**
   * Handle keys pressed by the user. If the soft keys are locked the key is
   * passed to them, otherwise to the form.
   * 
   * @param key Key that has been pressed by the user.
   */
  public void keyPressed(int key)
  {
    // Keys are ignored until refresh has finished and set ready.
    if (!ready) return;

    if (softKeys.isLocked())
    {
      softKeys.dispatchKey(key);
    }
    else
    {
      super.keyPressed(key);
    }
  }

  /**
   * Processes a menu command fired by the user.
   * 
   * @param command Menu-Command selected by the user.
   */
  public void onMenuCommand(Element command)
  {
    if (command == null) return;

    switch (command.getId())
    {
      case 6: /* quit */
        confirmExit(Messages.get("TEXT_EXIT_CLIENT"));
        break;

      case 2: /* clear alerts */
        if (AppState.alerts != null)
        {
          // Only the local list is cleared and the server is not told. Refresh mode then redraws
          // without fetching.
          AppState.alerts.removeAllElements();
        }

        mode = modeRefresh;
        rebuild();
        break;

      case 0: /* get alerts */
        mode = modeNormal;

        // This is the same credential check as in the constructor: without a pin or login, the
        // login screen is shown instead of loading.
        if (AppState.usePin)
        {
          if (AppState.pin == null)
          {
            showLogin();
            showMessage(Messages.get("TEXT_LOGIN_MSG_PIN"), ebayMain.homeScreen);
          }
          else
          {
            onResume();
          }
        }
        else if (AppState.username != null && AppState.password != null)
        {
          onResume();
        }
        else
        {
          AppState.errorCode = -10;
          showLogin();
          goTo(0, ebayMain.homeScreen);
        }
        break;

      case 3: /* settings */
        EbayMain.history.push(new Object[] { null, null });
        ebayMain.dispatch(10,
            new Object[] { new Integer(3),
                new Short((short) 0) });
        AppState.nextScreen = 3;
        break;

      case 4: /* help */
        EbayMain.history.push(new Object[] { null, null });
        ebayMain.dispatch(99,
            new Object[] { new Integer(3),
                new Short((short) 6) });
        break;

      case 5: /* about */
        EbayMain.history.push(new Object[] { null, null });
        ebayMain.dispatch(99,
            new Object[] { new Integer(3),
                new Short((short) 7) });
        break;

      case 100: /* open alert */
        Object data = getFocus().getData();

        if (data != null)
        {
          try
          {
            if (data instanceof Alert)
            {
              Alert alert = (Alert) data;
              EbayMain.history.push(new Object[] { null, null });
              ebayMain.dispatch(23, new Object[] {
                  alert.getSubtitle(), alert.getItemId(),
                  new Integer(3) });
            }

            if (data instanceof Item)
            {
              Item item = (Item) data;
              EbayMain.history.push(new Object[] { null, null });
              ebayMain.dispatch(23, new Object[] {
                  item.getTitle(), item.getKey(),
                  new Integer(3) });
            }
          }
          catch (Exception e)
          {
          }
        }

        break;

      case 101: /* hide alert */
        Object targetObject = getFocus().getData();

        if (targetObject != null)
        {
          try
          {
            if (targetObject instanceof Alert)
            {
              Alert alert = (Alert) targetObject;
              // Only alerts can be hidden. For other data the screen is still rebuilt in normal
              // mode.
              alert.dismiss();
            }

            mode = modeNormal;
            setFocus((Element) null);
            rebuild();

          }
          catch (Exception e)
          {
          }
        }
        break;

      case 102: /* stop alerts */
        Object dataObject = getFocus().getData();

        if (dataObject != null)
        {
          try
          {
            // An alert is stopped on the server and an item is opened with showItem. Both happen
            // in refresh under stop mode.
            if (dataObject instanceof Alert)
            {
              alertToStop = (Alert) dataObject;
            }

            if (dataObject instanceof Item)
            {
              itemToWatch = (Item) dataObject;
            }

            mode = modeStop;

            if (AppState.usePin)
            {
              if (AppState.pin == null)
              {
                showLogin();
                showMessage(Messages.get("TEXT_LOGIN_MSG_PIN"), ebayMain.homeScreen);
              }
              else
              {
                onResume();
              }
            }
            else if (AppState.username != null && AppState.password != null)
            {
              onResume();
            }
            else
            {
              AppState.errorCode = -10;
              showLogin();
              goTo(0, ebayMain.homeScreen);
            }
          }
          catch (Exception e)
          {
          }
        }

        break;
    }
  }

  /**
   * This method calculates start and end indexes of received alerts and item
   * bookings that will be displayed on a page.
   */
  private void computePageRange(short pos)
  {
    // The page is a window of alertLimit entries over the received alerts followed by the
    // bookings, with pos counting across both lists. All four bounds start at zero, so a list
    // outside the window shows nothing. Example: alertLimit 5, 3 alerts, 4 bookings and pos 0 give
    // alerts 0..3 and bookings 0..2, so the last two bookings are left out.
    receivedStart = 0;
    bookingStart = 0;
    receivedEnd = 0;
    bookingEnd = 0;

    /* check if we can display all entries on a single page */
    if (AppState.alertLimit >= totalCount)
    {
      /* display all entries */
      receivedStart = 0;
      bookingStart = 0;
      receivedEnd = receivedCount;
      bookingEnd = bookingCount;
    }
    else
    {
      /* maximum entries to display */
      short maxEntries = AppState.alertLimit;
      short currentPos = pos;

      /* number of alerts that are left to display on this page */
      int alertsLeft = receivedCount - currentPos;

      if (currentPos <= 0) currentPos = 0;

      // Set once the alerts fill the whole page, so the bookings get no range at all.
      boolean computed = false;

      /* compute the range of received alerts */
      if (alertsLeft > 0 && !computed && maxEntries > 0)
      {
        if (alertsLeft > maxEntries)
        {
          /* the page is filled with alerts */
          receivedStart = currentPos;
          receivedEnd = (short) (currentPos + maxEntries);
          computed = true;
        }
        else
        {
          /* take all remaining alerts */
          receivedStart = currentPos;
          receivedEnd = (short) (currentPos + alertsLeft);
          // Only the slots left over after the alerts are offered to the bookings.
          maxEntries -= alertsLeft;
        }
      }

      /* initialise item list positions: the first booking of this page */
      int startPos = currentPos - receivedCount;

      // A position inside the alerts means the bookings start at their first entry. A position
      // past the alerts skips that many bookings: pos 5 with 3 alerts starts at booking 2.
      if (startPos <= 0) startPos = 0;

      /* number of bookings that are left to display on this page */
      int bookingsLeft = bookingCount - startPos;

      /* compute the range of bookings */
      if (bookingsLeft > 0 && !computed && maxEntries > 0)
      {
        if (bookingsLeft > maxEntries)
        {
          /* the page is filled with bookings */
          bookingStart = (short) startPos;
          bookingEnd = (short) (startPos + maxEntries);
          computed = true;
        }
        else
        {
          /* take all remaining bookings */
          bookingStart = (short) startPos;
          bookingEnd = (short) (startPos + bookingsLeft);
          maxEntries -= bookingsLeft;
        }
      }
    }
  }

  /**
   * Rebuild screen after the screen has been exposed.
   */
  public void onResume()
  {
    super.onResume();
    rebuild();
  }

  /**
   * Processes an event posted to the screen. The cancel event (4000) stops
   * loading and hides the progress display.
   */
  public void onEventCode(int event)
  {
    if (event == 4000)
    {
      // Loaders check this flag between steps and throw, which ends the load.
      cancelled = true;
      ebayMain.reset();
      hideProgress();
    }

    super.onEventCode(0);
  }
}
