/*
 * Manages the on-screen keyboards of a remote session: keyboardView and a second shortcutView,
 * both recreated inside topLinearLayout by rebuildViews and restored 200 ms later by a posted
 * KeyboardLayoutUpdater. The chosen keyboard id and shortcut index are written to default
 * SharedPreferences and read back in the constructor. With id 0 (HIDDEN_KEYBOARD_ID), show() and
 * hide() drive the system input method; ids 1 and 2 pick special and function keys, and ids 3 to 5
 * pick shortcut layouts whose allowed set depends on screen size and orientation. A key code map
 * built in the constructor lets ControlBarKeyboard find the modifier keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.SessionView;

import java.util.HashMap;

public final class SoftKeyboardManager
{
  /**
   * Each latched modifier is cleared together with one session setting: shift with
   * setMouseEnabled(false), ctrl with setRemoteFxEnabled(false), alt with setAudioRedirect(false),
   * win with setDriveRedirect(false). Any exception from these calls is rethrown unchecked.
   */
  static void releaseModifierKeys(final SoftKeyboardManager manager)
  {
    // Turn off every latched modifier key of the control bar.

    boolean changed = false;

    try {
      // controlBar is checked before each key, so with no control bar nothing changes and no
      // redraw happens.
      if (null != manager.controlBar && manager.controlBar.shiftKey.on) {
        manager.controlBar.shiftKey.on = false;
        manager.sessionCallbacks.setMouseEnabled(false);
        changed = true;
      }

      if (null != manager.controlBar && manager.controlBar.ctrlKey.on) {
        manager.controlBar.ctrlKey.on = false;
        manager.sessionCallbacks.setRemoteFxEnabled(false);
        changed = true;
      }

      if (null != manager.controlBar && manager.controlBar.altKey.on) {
        manager.controlBar.altKey.on = false;
        manager.sessionCallbacks.setAudioRedirect(false);
        changed = true;
      }

      if (null != manager.controlBar && manager.controlBar.winKey.on) {
        manager.controlBar.winKey.on = false;
        manager.sessionCallbacks.setDriveRedirect(false);
        changed = true;
      }
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }

    // Only keyboardView is redrawn, and only when at least one key was cleared.
    if (changed)
      manager.keyboardView.invalidateAllKeys();
  }

  /**
   * With the hidden id it only hides shortcutView and leaves the input method alone. Otherwise it
   * dismisses the input method, returns to fullscreen, then puts the layout for softKeyboardId on
   * shortcutView.
   */
  static void applyShortcutKeyboard(final SoftKeyboardManager manager)
  {
    if (HIDDEN_KEYBOARD_ID == manager.softKeyboardId) {
      if (View.VISIBLE == manager.shortcutView.getVisibility())
        manager.shortcutView.setVisibility(View.GONE);

      return;
    }

    manager.softInputVisible = false;
    manager.inputMethodManager.hideSoftInputFromWindow(
      manager.sessionView.getWindowToken(), 0);
    manager.inputHelper.enableFullscreen();

    // Keyboards are created lazily on first use.

    final Keyboard keyboard;

    // Each layout is inflated once and cached until rebuildViews nulls the caches; for example id
    // 4 inflates shortcut_keys_2 on first use and reuses it after. Any id other than 1 to 5 sets a
    // null keyboard on the view.
    switch (manager.softKeyboardId) {
      case 1:
        if (null == manager.specialKeys)
          manager.specialKeys = new Keyboard(manager.context, R.xml.special_keys);

        keyboard = manager.specialKeys;

        break;
      case 2:
        if (null == manager.functionKeys)
          manager.functionKeys = new Keyboard(manager.context, R.xml.function_keys);

        keyboard = manager.functionKeys;

        break;
      case SoftKeyboardManager.SINGLE_SHORTCUT_KEYBOARD_ID:
        if (null == manager.shortcutKeys1)
          manager.shortcutKeys1 =
            new Keyboard(manager.context, R.xml.shortcut_keys_1);

        keyboard = manager.shortcutKeys1;

        break;
      case SoftKeyboardManager.DUAL_SHORTCUT_KEYBOARD_ID:
        if (null == manager.shortcutKeys2)
          manager.shortcutKeys2 =
            new Keyboard(manager.context, R.xml.shortcut_keys_2);

        keyboard = manager.shortcutKeys2;

        break;
      case SoftKeyboardManager.ALL_SHORTCUT_KEYBOARD_ID:
        if (null == manager.shortcutKeys3)
          manager.shortcutKeys3 =
            new Keyboard(manager.context, R.xml.shortcut_keys_3);

        keyboard = manager.shortcutKeys3;

        break;
      default:
        keyboard = null;

        break;
    }

    manager.shortcutView.setKeyboard(keyboard);
  }

  /**
   * Changes visibility only when needed and does not touch keyboardView or the input method.
   */
  static void showShortcutView(final SoftKeyboardManager manager)
  {
    if (View.VISIBLE != manager.shortcutView.getVisibility())
      manager.shortcutView.setVisibility(View.VISIBLE);
  }

  /**
   * Order matters: preferences are read first, the key code map is filled, the shortcut index is
   * re-derived, then keyActionListener and the session handle are set, and rebuildViews runs last
   * because it needs context, topLinearLayout, sessionView and keyActionListener in place.
   */
  public SoftKeyboardManager(final Context pContext,
                             final InputHelper pInputHelper,
                             final ViewGroup pRootView,
                             final SessionView pSessionView,
                             final RdpSessionControl pSessionCallbacks)
  {
    this.context = pContext;
    this.inputHelper = pInputHelper;
    this.inputMethodManager = (InputMethodManager)
      this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    this.rootView = pRootView;
    this.sessionView = pSessionView;
    // Looked up once; rebuildViews removes the old keyboard views from this container.
    this.topLinearLayout =
      (ViewGroup) this.rootView.findViewById(R.id.top_linear_layout);
    this.sessionCallbacks = pSessionCallbacks;

    final SharedPreferences preferences =
      PreferenceManager.getDefaultSharedPreferences(this.context);
    // With nothing saved, the id defaults to 0 (hidden keyboard, system input method) and the
    // index to 0.
    this.softKeyboardId =
      preferences.getInt("pref_last_software_keyboard_id", 0);
    this.shortcutKeyboardIndex =
      preferences.getInt("pref_last_shortcut_keyboard_index", 0);

    // Map the key codes of the keyboard layouts to internal key ids; each
    // key code must be unique.

    final Resources resources = this.context.getResources();

    // HashMap.put returns the value previously stored for that key, so a non-null result means two
    // resource key codes are equal and construction fails.
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_abc), 1))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_special), 2))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_function), 3))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_shortcuts), 4))
      throw new RuntimeException();
    // Ids 5 to 8 must equal SHIFT_KEYCODE_ID to WIN_KEYCODE_ID, which ControlBarKeyboard compares
    // key ids against.
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_shift), 5))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl), 6))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt), 7))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win), 8))
      throw new RuntimeException();
    // F1 to F12 take ids 9 to 20 in order.
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f1), 9))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f2), 10))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f3), 11))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f4), 12))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f5), 13))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f6), 14))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f7), 15))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f8), 16))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f9), 17))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f10), 18))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f11), 19))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_f12), 20))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_esc), 21))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_tab), 22))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_del), 23))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_home), 24))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_end), 25))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_page_up), 26))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_page_down), 27))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_prt_scn), 28))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_left_arrow), 29))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_up_arrow), 30))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_down_arrow), 31))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_right_arrow), 32))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_pause), 33))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ins), 34))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_enter), 35))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_space), 36))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_a), 37))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_c), 38))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_end), 39))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_f4), 40))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_home), 41))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_prtscn), 42))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_tab), 43))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_v), 44))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_x), 45))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_y), 46))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_z), 47))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_alt_del), 48))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_alt_v), 49))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_shft_tab), 50))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_ctrl_shft_esc), 51))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_ent), 52))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_f4), 53))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_f6), 54))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_prtscn), 55))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_tab), 56))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_shft_tab), 57))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_d), 58))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_e), 59))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_f), 60))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_f1), 61))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_l), 62))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_m), 63))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_pause), 64))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_r), 65))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_tab), 66))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_win_shft_tab), 67))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_shft_del), 68))
      throw new RuntimeException();

    final Integer previousKeyId =
      this.keycodeMap.put(resources.getInteger(R.integer.keycode_shft_f10), 69);
    if (null != previousKeyId)
      throw new RuntimeException();
    if (null != previousKeyId)
      throw new RuntimeException();

    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_shft_tab), 70))
      throw new RuntimeException();
    if (null != this.keycodeMap.put(resources.getInteger(R.integer.keycode_alt_shft), 71))
      throw new RuntimeException();

    // Restore the shortcut keyboard index from the last used keyboard.

    for (int i = 0; i < SoftKeyboardManager.allShortcutIds.length; ++i)
      if (SoftKeyboardManager.allShortcutIds[i] == this.softKeyboardId) {
        // For example a saved id of 5 sits at position 2 of allShortcutIds, so the index becomes 2
        // and is written back; a non-shortcut id leaves the index read from preferences unchanged.
        setShortcutKeyboardIndex(i);

        break;
      }

    this.keyActionListener = new KeyboardActionHandler(this);
    // The session control is given a SessionHandle wrapping this manager.
    this.sessionCallbacks.handle =
      new RdpSessionControl.SessionHandle(this);

    // Creates the first pair of views and schedules their layout.
    rebuildViews();
  }

  /**
   * Small and normal screens allow ids 3, 4 and 5; large screens allow 3 and 4; extra-large
   * screens allow only 3 in landscape and 3 and 4 otherwise. An undefined size throws.
   */
  final int[] getAllowedIds()
  {
    final int[] allowedIds;

    final Configuration configuration =
      this.context.getResources().getConfiguration();

    // The mask keeps only the screen size bits of screenLayout.
    switch (configuration.screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        allowedIds = SoftKeyboardManager.allShortcutIds;

        break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        allowedIds = SoftKeyboardManager.dualShortcutIds;

        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
          allowedIds = SoftKeyboardManager.singleShortcutIds;
        else
          allowedIds = SoftKeyboardManager.dualShortcutIds;

        break;
      default:
        throw new RuntimeException();
    }

    // The static arrays are returned directly, not copied, so writing into the result would change
    // them for every later call.
    return allowedIds;
  }

  /**
   * No range check: the id is stored and written with commit(), which saves synchronously before
   * returning.
   */
  final void setSoftKeyboardId(final int pSoftKeyboardId)
  {
    this.softKeyboardId = pSoftKeyboardId;

    final SharedPreferences.Editor editor =
      PreferenceManager.getDefaultSharedPreferences(this.context).edit();
    editor.putInt("pref_last_software_keyboard_id", this.softKeyboardId);
    editor.commit();
  }

  /**
   * Stored and committed without a range check; rebuildViews resets an index too large for the
   * current screen.
   */
  final void setShortcutKeyboardIndex(final int pShortcutKeyboardIndex)
  {
    this.shortcutKeyboardIndex = pShortcutKeyboardIndex;

    final SharedPreferences.Editor editor =
      PreferenceManager.getDefaultSharedPreferences(this.context).edit();
    editor.putInt("pref_last_shortcut_keyboard_index",
      this.shortcutKeyboardIndex);
    editor.commit();
  }

  /**
   * True only for ids 3, 4 and 5.
   */
  final boolean isShortcutKeyboard()
  {
    boolean isShortcutMode;

    switch (this.softKeyboardId) {
      case SoftKeyboardManager.DUAL_SHORTCUT_KEYBOARD_ID:
      case SoftKeyboardManager.ALL_SHORTCUT_KEYBOARD_ID:
      case SoftKeyboardManager.SINGLE_SHORTCUT_KEYBOARD_ID:
        isShortcutMode = true;

        break;
      default:
        isShortcutMode = false;

        break;
    }

    return isShortcutMode;
  }

  /**
   * Recreates both KeyboardViews, capturing the modifier latch states and which views were
   * visible, and hands them to a KeyboardLayoutUpdater run 200 ms later.
   */
  public final void rebuildViews()
  {
    // Keep the shortcut keyboard index within the shortcut keyboards allowed
    // for the current screen.

    final int[] allowedIds = getAllowedIds();

    if (isShortcutKeyboard()) {
      // For example on an extra-large landscape screen allowedIds is {3}; a saved index of 1 is
      // out of range, so it resets to 0 and the id becomes 3. Rewriting the id from the index
      // replaces a keyboard this screen does not allow.
      if (this.shortcutKeyboardIndex >= allowedIds.length)
        setShortcutKeyboardIndex(0);

      setSoftKeyboardId(allowedIds[this.shortcutKeyboardIndex]);
    }

    // Invalidate all our keyboards and layout the new ones.

    this.specialKeys = null;
    // Clearing the caches makes the next applyShortcutKeyboard inflate the layouts again.
    this.functionKeys = null;
    this.shortcutKeys1 = null;
    this.shortcutKeys2 = null;
    this.shortcutKeys3 = null;

    boolean shiftOn = false;
    boolean ctrlOn = false;
    boolean altOn = false;
    boolean winOn = false;

    // With no control bar yet, all four states stay false.
    if (null != this.controlBar) {
      shiftOn = this.controlBar.shiftKey.on;
      ctrlOn = this.controlBar.ctrlKey.on;
      altOn = this.controlBar.altKey.on;
      winOn = this.controlBar.winKey.on;
    }

    boolean keyboardViewVisible = false;

    if (null != this.keyboardView) {
      keyboardViewVisible = View.VISIBLE == this.keyboardView.getVisibility();

      // A visible view is hidden before removal; the captured flag, not the view, carries its
      // visibility forward.
      if (keyboardViewVisible)
        this.keyboardView.setVisibility(View.GONE);

      this.topLinearLayout.removeView(this.keyboardView);
    }

    // The new view starts GONE; the captured flags passed to the updater decide whether it is
    // shown again.
    this.keyboardView = new KeyboardView(this.context, null);
    this.keyboardView.setVisibility(View.GONE);
    this.keyboardView.setFocusable(true);
    this.keyboardView.setFocusableInTouchMode(true);
    this.keyboardView.setOnKeyboardActionListener( this.keyActionListener);

    boolean shortcutViewVisible = false;

    if (null != this.shortcutView) {
      shortcutViewVisible = View.VISIBLE == this.shortcutView.getVisibility();

      if (shortcutViewVisible)
        this.shortcutView.setVisibility(View.GONE);

      this.topLinearLayout.removeView(this.shortcutView);
    }

    this.shortcutView = new KeyboardView(this.context, null);
    this.shortcutView.setVisibility(View.GONE);
    this.shortcutView.setFocusable(true);
    this.shortcutView.setFocusableInTouchMode(true);
    this.shortcutView.setOnKeyboardActionListener(this.keyActionListener);

    // Cancel any pending layout update before scheduling a new one.

    if (null != this.deferredSwitch) {
      // Removing the old callback means only the newest updater runs, even after several quick
      // rebuilds.
      this.sessionView.removeCallbacks(this.deferredSwitch);
      this.deferredSwitch = null;
    }

    this.deferredSwitch =
      new KeyboardLayoutUpdater(this, shiftOn, ctrlOn, altOn, winOn,
                                keyboardViewVisible, shortcutViewVisible);
    this.sessionView.postDelayed(this.deferredSwitch, 200);
  }

  public final void show()
  {
    // Does nothing when keyboardView is already visible.
    boolean visible = View.VISIBLE == this.keyboardView.getVisibility();

    if (!visible) {
      this.keyboardView.setVisibility(View.VISIBLE);

      // With the hidden id the input method is requested; otherwise shortcutView is shown.
      if (this.softKeyboardId == HIDDEN_KEYBOARD_ID)
        showSoftInput();
      else if (View.VISIBLE != this.shortcutView.getVisibility())
        this.shortcutView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only acts when keyboardView is visible. With the hidden id it dismisses the IME and returns
   * to fullscreen through inputHelper; otherwise it hides the shortcut view.
   */
  public final void hide()
  {
    // Hide the soft keyboard.

    final boolean visible = View.VISIBLE == this.keyboardView.getVisibility();

    // When keyboardView is already hidden, the input method and shortcutView are left as they are.
    if (visible) {
      this.keyboardView.setVisibility(View.GONE);

      if (HIDDEN_KEYBOARD_ID == this.softKeyboardId) {
        this.softInputVisible = false;
        this.inputMethodManager.hideSoftInputFromWindow(
          this.sessionView.getWindowToken(), 0);
        this.inputHelper.enableFullscreen();
      } else if (View.VISIBLE == this.shortcutView.getVisibility())
        this.shortcutView.setVisibility(View.GONE);
    }
  }

  final void showSoftInput()
  {
    // The soft input method is only shown when no hardware keyboard is
    // exposed.

    final Configuration configuration =
      this.context.getResources().getConfiguration();
    // UNDEFINED counts as hidden, so a device that does not report a hardware keyboard still gets
    // the input method.
    final boolean hwKeyboardHidden =
      (Configuration.HARDKEYBOARDHIDDEN_YES ==
       configuration.hardKeyboardHidden) ||
      (Configuration.HARDKEYBOARDHIDDEN_UNDEFINED ==
       configuration.hardKeyboardHidden);

    if (hwKeyboardHidden) {
      // Fullscreen is left through inputHelper before the IME is requested; hide() and
      // applyShortcutKeyboard return to it when the IME is dismissed.
      this.inputHelper.disableFullscreen();

      // Set before the request, and the result of showSoftInput is not checked.
      this.softInputVisible = true;
      this.inputMethodManager.showSoftInput(this.sessionView,
        InputMethodManager.SHOW_FORCED);
    } else {
      // With a hardware keyboard exposed, only a short toast appears; fullscreen and
      // softInputVisible are left unchanged.
      Toast
        .makeText(
          this.context,
          this.context
            .getString(R.string.literal_cant_activate_software_input_method),
          Toast.LENGTH_SHORT).show();

    }
  }

  /**
   * Inflates control_bar_keys and, while the parent Keyboard parses each key, records the shift,
   * ctrl, alt and win keys whose on flags releaseModifierKeys and rebuildViews read and clear. The
   * four key fields must keep no initializers: they are set during the super constructor call, and
   * an initializer would run afterwards and reset them to null.
   */
  final class ControlBarKeyboard extends Keyboard
  {
    public Key shiftKey;
    public Key ctrlKey;
    public Key altKey;
    public Key winKey;

    public ControlBarKeyboard(final Context ctx)
    {
      super(ctx, R.xml.control_bar_keys);

      this.owner = SoftKeyboardManager.this;
    }

    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   final XmlResourceParser parser)
    {
      final Key key = new Key(res, parent, x, y, parser);
      // Every key code in the layout must be in keycodeMap or getKeyId throws during inflation, so
      // this keyboard can only be built after the manager's constructor has filled the map.
      switch (SoftKeyboardManager.this.getKeyId(key.codes[0])) {
        case SoftKeyboardManager.SHIFT_KEYCODE_ID:
          this.shiftKey = key;

          break;
        case SoftKeyboardManager.CTRL_KEYCODE_ID:
          this.ctrlKey = key;

          break;
        case SoftKeyboardManager.ALT_KEYCODE_ID:
          this.altKey = key;

          break;
        case SoftKeyboardManager.WIN_KEYCODE_ID:
          this.winKey = key;

          break;
        default:
          break;
      }
      return key;
    }

    private SoftKeyboardManager owner;
  }

  /**
   * An unknown key code throws instead of giving a default id.
   */
  final int getKeyId(final int keyCode)
  {
    final Integer keyId = this.keycodeMap.get(keyCode);

    if (null == keyId)
      throw new RuntimeException();

    return keyId.intValue();
  }

  /**
   * Filled once in the constructor; keys are resource key codes, values are ids 1 to 71.
   */
  private HashMap<Integer, Integer> keycodeMap = new HashMap<Integer, Integer>();

  /**
   * These must equal the ids given to keycode_shift, keycode_ctrl, keycode_alt and keycode_win in
   * the constructor.
   */
  private final static int SHIFT_KEYCODE_ID = 5;
  private final static int CTRL_KEYCODE_ID = 6;
  private final static int ALT_KEYCODE_ID = 7;
  private final static int WIN_KEYCODE_ID = 8;

  /**
   * Values of softKeyboardId; ids 1 and 2 appear as literals in applyShortcutKeyboard.
   */
  private final static int HIDDEN_KEYBOARD_ID = 0;
  private final static int SINGLE_SHORTCUT_KEYBOARD_ID = 3;
  private final static int DUAL_SHORTCUT_KEYBOARD_ID = 4;
  private final static int ALL_SHORTCUT_KEYBOARD_ID = 5;


  /**
   * shortcutKeyboardIndex counts positions in these arrays; each starts with id 3, so index 0 is
   * valid on every screen.
   */
  private final static int[] singleShortcutIds = new int[]
  {
    SoftKeyboardManager.SINGLE_SHORTCUT_KEYBOARD_ID
  };
  private final static int[] dualShortcutIds = new int[]
  {
    SoftKeyboardManager.SINGLE_SHORTCUT_KEYBOARD_ID,
    SoftKeyboardManager.DUAL_SHORTCUT_KEYBOARD_ID
  };
  private final static int[] allShortcutIds = new int[]
  {
    SoftKeyboardManager.SINGLE_SHORTCUT_KEYBOARD_ID,
    SoftKeyboardManager.DUAL_SHORTCUT_KEYBOARD_ID,
    SoftKeyboardManager.ALL_SHORTCUT_KEYBOARD_ID
  };


  final Context context;
  final ViewGroup topLinearLayout;
  final SessionView sessionView;


  final InputMethodManager inputMethodManager;
  private final ViewGroup rootView;
  /**
   * Replaced by every rebuildViews, so a reference kept from before a rebuild points at a removed
   * view.
   */
  public KeyboardView keyboardView;
  KeyboardView shortcutView;
  /**
   * Cached layouts, null until first use and after each rebuildViews.
   */
  Keyboard specialKeys;
  Keyboard functionKeys;
  Keyboard shortcutKeys1;
  Keyboard shortcutKeys2;
  Keyboard shortcutKeys3;
  /**
   * May be null; releaseModifierKeys and rebuildViews both check it.
   */
  ControlBarKeyboard controlBar;
  /**
   * Set by showSoftInput when the input method is requested, cleared by hide and
   * applyShortcutKeyboard when it is dismissed.
   */
  boolean softInputVisible;
  InputHelper inputHelper;
  /**
   * setSoftKeyboardId also saves the value; a direct write to this field is not persisted.
   */
  int softKeyboardId;
  int shortcutKeyboardIndex;


  private final KeyboardActionHandler keyActionListener;

  final RdpSessionControl sessionCallbacks;





  /**
   * The updater posted on sessionView, kept so a later rebuildViews can cancel it before it runs.
   */
  private KeyboardLayoutUpdater deferredSwitch;
}
