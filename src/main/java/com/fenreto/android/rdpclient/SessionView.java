/*
 * Turns touch, trackball and key input on the session surface into one of two things:
 * pointer-contact batches sent through activity.sessionCallbacks.sendPointers, or local actions
 * such as cursor moves, viewport scrolling, pinch zoom and keyboard dispatch. onTouchEvent picks a
 * path for each event. When metro touch remoting is on, touchpad mode is off and the activity
 * allows touch gestures, every Android pointer change is mirrored into ContactUpdate records, and
 * applyContact checks their lifecycle against the contacts map. Otherwise the pointer count
 * selects one-, two-, three- or four-finger gesture handling backed by three tap detectors. Zoom,
 * density and sensitivity are folded into pixelScale, which scales every drag, scroll and fling
 * step. setClient must run before touch or trackball events arrive, because both handlers
 * dereference clientRef; surface sizes reported before a client exists wait in pendingSize.
 */
package com.fenreto.android.rdpclient;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.CharacterPickerDialog;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import junit.framework.Assert;

import unnamed.CursorBounds;
import unnamed.ContactUpdate;
import unnamed.InputDeviceCompat;
import unnamed.IntRect;
import unnamed.KeyEventReflection;
import unnamed.KeyNavigationHandler;
import unnamed.RdpClientEngine2;
import unnamed.RdpSessionControl;
import unnamed.SessionEditable;
import unnamed.SessionInputConnection;
import unnamed.SessionKeyboardGestureHandler;
import unnamed.SessionRefreshHandler;
import unnamed.SessionTouchGestureHandler;
import unnamed.SessionTouchGestureHandlerDebug;
import unnamed.TaggedItems;
import unnamed.MotionEventReflection;
import unnamed.TouchGestureState;
import unnamed.ViewportController;

//Implements the input listener for the Session screen and controls which object handles input event
public class SessionView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Uses the same formula as the setters, for callers that change zoomFactor directly. For
	 * example, sensitivity 1, zoom 4 and density 2 give 1 / (2 * 2) = 0.25, so a 40 px finger move
	 * becomes a 10 unit step.
	 */
	public static void recomputeScale(SessionView view) {
		view.pixelScale = view.pointerSensitivity / (FloatMath.sqrt(view.zoomFactor) * view.screenDensity);
	}

	public static boolean getProcessSetComposingText(SessionView view) {
		return view.processSetComposingText;
	}

	public static TouchGestureState getButtonState(SessionView view) {
		return view.buttonState;
	}

	public static SessionActivity getActivity(SessionView view) {
		return view.activity;
	}

	public static boolean isSurfaceReady(SessionView view) {
		return view.surfaceReady;
	}

	public static long getCounter(SessionView view) {
		return view.counter;
	}

	/**
	 * Pre-increments, so the returned value is the new count: a counter of 0 becomes 1 and 1 is
	 * returned.
	 */
	public static long incrementCounter(SessionView view) {
		return view.counter += 1L;
	}

	/**
	 * Size reported by surfaceChanged while no client was reachable; applyPendingSize consumes it
	 * and sets it back to null.
	 */
	private SurfaceSize pendingSize = null;
	private boolean surfaceReady = false;

	
	/**
	 * Velocity in pixels per second, left over from the last fling. applyFling decays it toward
	 * zero, and touch-down handling resets it to zero when trackVelocity is set.
	 */
	float flingVelocityX = 0.0F;
	float flingVelocityY = 0.0F;
	/**
	 * When true, single-pointer and edge touches obtain a VelocityTracker so that lifting the
	 * finger can start a fling; when false these handlers do not obtain one.
	 */
	public boolean trackVelocity = false;
	
	private float lastX;
	private float lastY;
	/**
	 * Where the current single-finger gesture started; tap-slop checks measure the distance from
	 * this point.
	 */
	private float downX;
	private float downY;
	/**
	 * Previous single-finger position; each move event uses the difference from it as the drag or
	 * scroll step, then overwrites it.
	 */
	private float lastX1;
	private float lastY1;

	/**
	 * Receives key events that the keyboard dispatcher did not consume.
	 */
	protected KeyNavigationHandler remoteInput;
	/**
	 * Drives scrolling or zooming mode while a trackball button is held; see onTrackballEvent.
	 */
	protected KeyNavigationHandler inputState;
	TouchGestureState buttonState;
	boolean touchpadMode;

	private float screenDensity = 1.0F;
	public float zoomFactor = 1.0F;
	private float pointerSensitivity = 1.0F;
	private float zoomSensitivity = 1.0F;
	/**
	 * Cached value of pointerSensitivity / (sqrt(zoomFactor) * screenDensity); it must be
	 * recomputed whenever any of the three inputs changes.
	 */
	private float pixelScale;

	/**
	 * These hold Android pointer ids, not indices, in the order the fingers landed. Positions are
	 * always fetched through findPointerIndex, because indices shift as fingers lift.
	 */
	private int primaryPointerId;
	private int secondaryPointerId;
	private int tertiaryPointerId;
	private int quaternaryPointerId;
	/**
	 * Fractional trackball motion accumulated until it exceeds one unit in either direction.
	 */
	private float trackballX = 0.0F;
	private float trackballY = 0.0F;

	/**
	 * Float.MIN_VALUE marks that no span has been measured yet; while lastSpan holds it, the pinch
	 * ratio falls back to 1.
	 */
	private float lastSpan = Float.MIN_VALUE;
	private float startSpanValue = Float.MIN_VALUE;
	private float lastMidX;
	private float lastMidY;
	private float startMidX;
	private float startMidY;
	/**
	 * Last position of the third finger, used for relative cursor moves while the three-finger
	 * detector is dragging.
	 */
	private float lastThreeX;
	private float lastThreeY;
	private TwoPointerState twoPointerState = TwoPointerState.INITIAL;
	private ThreePointerState threePointerState = ThreePointerState.INITIAL;
	private VelocityTracker velocityTracker;
	
	/**
	 * Event time of the previous batch; computeEventDelta measures the gap between batches from
	 * it, and firstEvent makes the very first gap zero.
	 */
	private long lastEventTime;
	private boolean firstEvent = true;
	/**
	 * Let each three-finger swipe fire its action at most once, until the next third finger comes
	 * down and clears them.
	 */
	private boolean vScrollTriggered;
	private boolean hScrollTriggered;
	
	/**
	 * Read once in the constructor, so preference changes take effect only when a new view is
	 * created.
	 */
	private final boolean processSetComposingText;
	private final boolean useNullInputType;
	private final boolean disablePinchZoom;
	
	
	public final SessionActivity activity;
	public final SurfaceHolder surfaceHolder;
	public RdpSessionControl keyboard;
	public WeakReference<RdpClientEngine2> clientRef;
	
	private long counter;
	private final int keyboardType;
	/**
	 * Live contacts keyed by Integer pointer id with ContactInfo values. applyContact is the only
	 * writer here, and it throws when an update does not match the stored state.
	 */
	public HashMap contacts = new HashMap();
	public SessionRefreshHandler handler = new SessionRefreshHandler(this);
	private final int touchSlop;
	/**
	 * Square of touchSlop, compared against squared distances so that tap checks need no square
	 * root.
	 */
	private final int touchSlopSquared;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * Fling thresholds for tool type 2: 8 times the platform minimum and 3 times the platform
	 * maximum.
	 */
	private final int largeMinFlingVelocity;
	private final int largeMaxFlingVelocity;
	
	private final SessionTouchGestureHandler touchGesture;
	private final SessionTouchGestureHandlerDebug touchGestureDebug;
	private final SessionKeyboardGestureHandler keyboardGesture;
	private final boolean metroTouchRemoting;
	private MetroState metroState = MetroState.INITIAL;
	/**
	 * Width in pixels of the strip along each surface edge where a touch can start local desktop
	 * scrolling instead of remote touch.
	 */
	private final int edgeSize;
	
	/**
	 * True from an edge touch-down until the finger moves beyond touch slop or lifts. While it is
	 * true, the remote side still holds contact 0 down.
	 */
	private boolean tapPending;

	/**
	 * Reads the view configuration and preferences once, builds the three tap detectors with the
	 * same slop, and derives edgeSize from the display size.
	 */
	public SessionView(final SessionActivity activity) {
		super(activity);
		this.activity = activity;
		final ViewConfiguration configuration;
		configuration = ViewConfiguration.get(activity);
		final App app = App.getInstance(activity);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// The custom slop is stored as a string preference; a non-numeric value makes parseInt
		// throw out of the constructor.
		final boolean useCustomTouchSlop = preferences.getBoolean("pref_use_custom_touch_slop_key", false);
		final ViewConfiguration viewConfig = ViewConfiguration.get(app);
		int defaultTouchSlop = viewConfig.getScaledTouchSlop();
		if (useCustomTouchSlop) {
			final String touchSlop = preferences.getString("pref_touch_slop_key", Integer.toString(defaultTouchSlop));			
			defaultTouchSlop = Integer.parseInt(touchSlop);
		}
		touchSlop = defaultTouchSlop;
		touchSlopSquared = touchSlop*touchSlop;
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		largeMinFlingVelocity = minFlingVelocity * 8;
		largeMaxFlingVelocity = maxFlingVelocity * 3;
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setKeepScreenOn(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_keep_screen_on_while_in_session_key", false));
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		// With all three factors at their defaults of 1, pixelScale starts at 1.
		pixelScale = pointerSensitivity / (FloatMath.sqrt(zoomFactor) * screenDensity);
		processSetComposingText = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_process_set_composing_text_key", false);
		useNullInputType = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_use_null_input_type_key", true);
		disablePinchZoom = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_disable_pinch_zoom_key", false);
		keyboardType = App.getDeviceModelType();
		touchGesture = new SessionTouchGestureHandler(this, touchSlop);
		touchGestureDebug = new SessionTouchGestureHandlerDebug(this, touchSlop);
		keyboardGesture = new SessionKeyboardGestureHandler(this, touchSlop);
		// Tap and double-tap are switched off on the three-finger detector only.
		keyboardGesture.tapEnabled = false;
		keyboardGesture.doubleTapEnabled = false;
		
		// Example: at density 2 on a 1080 x 1920 display, edgeBase = min(3840, 2160) = 2160, and
		// one fifteenth of it is 144. defaultEdge = min(60, 1080) = 60 and maxEdge = 160, so
		// edgeSize = min(max(144, 60), 160) = 144.
		final DisplayMetrics config = this.getResources().getDisplayMetrics();
		final float adjustedHeight = config.heightPixels * config.density;
		final float adjustedWidth = config.widthPixels * config.density;
		final float edgeBase = Math.min(adjustedHeight, adjustedWidth);
		final float oneFifteenth = edgeBase / 15;
		final float defaultEdge = Math.min(30 * config.density, edgeBase / 2);
		final float maxEdge = 80 * config.density;
		edgeSize = Math.round(Math.min(Math.max(oneFifteenth, defaultEdge), maxEdge));
		metroTouchRemoting = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("pref_metro_touch_remoting_key", true);
	}
	
	public void setTouchpadMode(final boolean touchpad) {
		touchpadMode = touchpad;
	}
	
	/**
	 * Touchpad behaviour also applies while the trackball button has put inputState into
	 * scrolling, even if touchpad mode is off.
	 */
	public final boolean isTouchpadActive() {
		return touchpadMode || ((null != inputState) && inputState.scrolling);
	}

	/**
	 * Refreshes pixelScale immediately; a stale value would make drags and flings move at the old
	 * rate.
	 */
	public void setScreenDensity(final float density) {
		screenDensity = density;
		pixelScale = pointerSensitivity / (FloatMath.sqrt(zoomFactor) * screenDensity);
	}

	public void setPointerSesitivityAdjustmentFactor(float value) {
		pointerSensitivity = value;
		pixelScale = pointerSensitivity / (FloatMath.sqrt(zoomFactor) * screenDensity);
	}

	/**
	 * Unlike the other factors, this one is not part of pixelScale; it only damps or amplifies the
	 * pinch ratio in onTouchEvent.
	 */
	public void setZoomSensitivityAdjustmentFactor(float value) {
		zoomSensitivity = value;
	}

	/**
	 * The keyboard dispatcher gets the first chance at a key-down, and remoteInput is tried only
	 * if the key was not consumed. Any exception is printed, and whatever result was set before
	 * the failure is returned.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (App.DEBUG) {
			(new StringBuilder("SessionView.onKeyDown event=")).append(event);
		}
		boolean result = false;
		try {
			if (keyboard != null) {
				final int unicodeChar = event.getUnicodeChar();
				// This code point is consumed locally: it opens a character picker whose edits go
				// through a SessionEditable bound to this view, and the key is never forwarded.
				if (unicodeChar == 61185) {
					result = true;
					final SessionEditable sessionEditable = new SessionEditable(this);
					final CharacterPickerDialog dialog = new CharacterPickerDialog(getContext(), this, sessionEditable, "\u2026\u00a5\u2022\u00ae\u00a9\u00b1[]{}\\|", true);
					dialog.show();
				} else {
					final Object inputDevice = KeyEventReflection.getDevice(event);
					// An ignored key returns false straight away, which skips remoteInput as well
					// and leaves the key to the framework.
					if (shouldIgnoreKey(keyCode, inputDevice)) {
						return false;
					}
					// The key character map is looked up only when the event's device was
					// resolved; otherwise null is passed on.
					final KeyCharacterMap keyCharacterMap = (null!=inputDevice)?InputDeviceCompat.getKeyCharacterMap(inputDevice):null; 
					result = keyboard.dispatchKeyEvent(event.getKeyCode(), event.getScanCode(), unicodeChar, true, event.getFlags(), event.getRepeatCount(), keyCharacterMap, inputDevice);
				}
			}

			if (!result && remoteInput != null) {
				result = remoteInput.handleKey(event, true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Mirrors onKeyDown, with the down flag false, so that every forwarded press gets a matching
	 * release.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (App.DEBUG) { (new StringBuilder("SessionView.onKeyUp event=")).append(event); }

		boolean result = false;
		try {
			if (keyboard != null) {
				final int unicodeChar = event.getUnicodeChar();
				// The up event of the picker key is swallowed with no action, because its down
				// never reached the keyboard dispatcher.
				if (unicodeChar == 61185) {
					result = true;
					
				} else {
					final Object inputDevice = KeyEventReflection.getDevice(event);
					if (shouldIgnoreKey(keyCode, inputDevice)) {
						return false;
					}
					final KeyCharacterMap keyCharacterMap = (null!=inputDevice)?InputDeviceCompat.getKeyCharacterMap(inputDevice):null; 
					result = keyboard.dispatchKeyEvent(event.getKeyCode(), event.getScanCode(), unicodeChar, false, event.getFlags(), event.getRepeatCount(), keyCharacterMap, inputDevice);
				}
			}

			if (!result && remoteInput != null) {
				result = remoteInput.handleKey(event, false);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private boolean shouldIgnoreKey(final int keyCode, final Object inputDevice) throws IllegalAccessException,
			InvocationTargetException {
		// On device model type 3, key codes 112 and 114 from virtual or non-alphabetic keyboards are ignored
		if (3 == keyboardType) {
			if (112 == keyCode || 114 == keyCode) {
				// A key whose input device cannot be resolved is treated the same as one from a
				// non-alphabetic keyboard.
				if (null == inputDevice) {
					return true;
				}
				final int type = InputDeviceCompat.getKeyboardType(inputDevice);
				if (1 == type) { //InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 180 divided by pi.
	 */
	private static double degreesPerRadian = 57.29577951308232;

	/**
	 * Rounds to whole degrees, clamps values below -180, maps values above 190 to 180, negates the
	 * result and shifts negatives by 360. Worked examples: 0 gives 0, pi/2 gives 90, then -90,
	 * then 270, and -pi/2 gives -90, then 90.
	 */
	private static int toDegrees(final float radians) {
		int degrees = (int)Math.round(radians * degreesPerRadian);
		if (degrees < -180) {
			degrees = -180;
		}
		degrees = -(degrees > 190 ? 180 : degrees);
		if (degrees < 0) {
			degrees += 360;
		}
		return degrees;
	}
	
	
	/**
	 * Builds a batch of one frame holding one contact with pointer id 0, records it through
	 * applyContact, then sends it. If applyContact throws, nothing is sent.
	 */
	private void sendPointerEvent(final long timestamp, final int posX, final int posY, final int action, final int flags, float pressure) {
		final TaggedItems[] tagged = new TaggedItems[1];
		tagged[0] = new TaggedItems();
		// computeEventDelta returns milliseconds; multiplying by 1000 turns a 16 ms gap into
		// 16000.
		tagged[0].total = 1000L * computeEventDelta(timestamp);
		tagged[0].items = new ContactUpdate[1];
		tagged[0].items[0] = new ContactUpdate();
		tagged[0].items[0].pointerId = 0x00;
		tagged[0].items[0].posX = posX;
		tagged[0].items[0].posY = posY;
		tagged[0].items[0].action = action;
		tagged[0].items[0].flags = flags;
		
		// flag 2: orientation is set
		if (0 != (flags & 2)) {
			// Orientation is computed from a fixed angle of 0, which toDegrees maps to 0.
			tagged[0].items[0].orientation = toDegrees(0);
		}
		// flag 4: pressure is set, scaled to 0..65000
		if (0 != (flags & 4)) {
			// Example: pressure 0.5 gives 32500, while 1.2 would give 78000 and is clamped to
			// 65000.
			final double scale = 65000.0 * pressure;
			int value = (int)Math.round(scale);
			if (value > 65000) {
				value = 65000;
			}
			tagged[0].items[0].pressure = value;
		}
		applyContact(tagged[0].items[0]);
		// Latency from the event time to now, floored at zero before it is sent with the batch.
		int adjusted = (int)(SystemClock.uptimeMillis() - timestamp);
		if (adjusted < 0) {
			adjusted = 0;
		}
		activity.sessionCallbacks.sendPointers(tagged, adjusted);
	}	
	
	
	/**
	 * Passes flags 0, so neither orientation nor pressure is filled in.
	 */
	private void sendPointerEvent(final long timestamp, final int posX, final int posY, final int action) {
		sendPointerEvent(timestamp, posX, posY, action, 0, 0);
	}	
	
	/**
	 * Shared by every batch built in this view, so deltas chain across gestures. Example: events
	 * at 1000, then 1016, then 1010 give 0, then 16, then 0, because negative gaps are floored at
	 * zero.
	 */
	public final long computeEventDelta(final long eventTime) {
		long delta;
		if (this.firstEvent) {
			this.firstEvent = false;
			delta = 0;
		} else {
			delta = eventTime - this.lastEventTime;
		}
		this.lastEventTime = eventTime;
		
		if (delta < 0) {
			delta = 0;
		}
		return delta;
	}
	
	/**
	 * Last known state of one contact, stored in contacts under its pointer id.
	 */
	public static final class ContactInfo {
		public int pointerId;
		public ContactState state;
		public int posX;
		public int posY;
		public int flags;
		public int orientation;
		public int pressure;
		public long timestamp;
		
		public ContactInfo(final int pointerId, final ContactState state, final int posX, final int posY, final int flags, final int orientation, final int pressure, final long timestamp) {
			this.pointerId = pointerId;
			this.state = state;
			this.posX = posX;
			this.posY = posY;
			this.flags = flags;
			this.orientation = orientation;
			this.pressure = pressure;
			this.timestamp = timestamp;
		}
		
		public enum ContactState {
			OUT_OF_RANGE,
			HOVERING,
			ENGAGED
		}
	}
	
	// Contact actions: 25 down, 26 move, 4 up, 36 canceled
	private void applyContact(final ContactUpdate update) {
		// Down inserts an ENGAGED entry and replaces any earlier entry with the same id. Move
		// requires an ENGAGED entry and updates it in place. Up and cancel remove the entry. Any
		// other action, or a missing or non-engaged entry, throws. Timestamps record the time of
		// applying, not the event time.
		switch (update.action) {
		case 4:
		case 36:
			{
				final Integer key = update.pointerId;
				final ContactInfo contactInfo = (ContactInfo)contacts.remove(key);
				if (null == contactInfo) {
					throw new RuntimeException(); //Should never happen
				}
				if (ContactInfo.ContactState.ENGAGED != contactInfo.state) {
					throw new RuntimeException(); //Should never happen
				}
				break;
			}
		case 25:
			{
				final Integer key = update.pointerId;
				contacts.put(key, new ContactInfo(update.pointerId, ContactInfo.ContactState.ENGAGED, update.posX, update.posY, update.flags, update.orientation, update.pressure, SystemClock.uptimeMillis()));
				break;
			}
		case 26:
			{
				final Integer key = update.pointerId;
				final ContactInfo contactInfo = (ContactInfo)contacts.get(key);			
				if (null == contactInfo) {
					throw new RuntimeException(); //Should never happen
				}
				if (ContactInfo.ContactState.ENGAGED != contactInfo.state) { //Should never happen
					throw new RuntimeException();
				}
				contactInfo.posX = update.posX;
				contactInfo.posY = update.posY;
				contactInfo.flags = update.flags;
				contactInfo.orientation = update.orientation;
				contactInfo.pressure = update.pressure;
				contactInfo.timestamp = SystemClock.uptimeMillis();
				break;
			}
		default:
			throw new RuntimeException(); //Should never happen
		}
	}

	/**
	 * Returns false only when no client is reachable. Otherwise every event is consumed, and
	 * exceptions, including those thrown by applyContact, are printed rather than rethrown.
	 */
	@Override
	@TargetApi(value=Build.VERSION_CODES.GINGERBREAD)
	public boolean onTouchEvent(final MotionEvent event) {

		final boolean DEBUG = App.DEBUG;
		final RdpClientEngine2 rdpClient = clientRef.get();
		if (rdpClient == null) {
			return false;
		}
		// Taking focus here lets later key events and the input connection come to this view.
		requestFocus();

		final int action = event.getActionMasked();
		final int pointerCount = event.getPointerCount();
		// Coordinates of pointer index 0, rounded; the edge test and the single-pointer paths use
		// these.
		final int x = Math.round(event.getX());
		final int y = Math.round(event.getY());

		try {
			// Remote touch path: Android pointer events are mirrored as contacts, except for
			// touches that start on a scrollable edge.
			if (metroTouchRemoting && !touchpadMode && activity.touchGesturesEnabled) {
				// A batch holds at most CONTACT_COUNT_MAX contacts; more pointers throw and the
				// event is dropped.
				if (pointerCount > CONTACT_COUNT_MAX) {
					throw new RuntimeException(); //Should never happen
				}
				switch (this.metroState) {
				case INITIAL:
				{
					TaggedItems[] items = null;
					long timestamp = 0;
					switch (action) {
					case MotionEvent.ACTION_DOWN:
					{
						if (trackVelocity) {
							this.flingVelocityX = 0;
							this.flingVelocityY = 0;
						}
						final IntRect scrollRect = new IntRect();
						final IntRect viewport = new IntRect();
						// Scroll the local desktop when the touch starts at an edge that can still scroll
						final ViewportController controller = rdpClient.viewport;
						// Both rectangles are copied under their locks, taken in the same order,
						// viewport then scrollRect, as the pinch code uses.
						synchronized(controller.viewport) {
							synchronized(controller.scrollRect) {
								scrollRect.set(controller.scrollRect);
								viewport.set(controller.viewport);
							}
						}
						// Each flag is true when the content extends past the viewport on that
						// side, so the desktop can still scroll that way.
						final boolean scrollLeft = scrollRect.left > viewport.left;
						final boolean scrollTop = scrollRect.top > viewport.top;
						final boolean scrollRight = scrollRect.right < viewport.right;
						final boolean scrollBottom = scrollRect.bottom < viewport.bottom;
						// Example: with a surface width of 1080 and an edgeSize of 144, a touch at
						// x >= 936 starts local scrolling when scrollRight holds.
						if ((scrollLeft && (x < this.edgeSize)) || (scrollRight && (x >= this.surfaceWidth - this.edgeSize)) || (scrollTop && (y < this.edgeSize)) || (scrollBottom && (y >= this.surfaceHeight - this.edgeSize))) {
							this.metroState = MetroState.LOCAL_DESKTOP_SCROLL;
							this.tapPending = true;	
							final float pressure = event.getPressure();
							// The contact-down is sent at once with contact id 0, so that a short
							// tap on the edge still reaches the remote side as a tap.
							sendPointerEvent(event.getEventTime(), rdpClient.viewport.toContentX(x), rdpClient.viewport.toContentY(y), 25, 4, pressure);
							this.downX = x;
							this.downY = y;							
							this.lastX1 = this.downX;
							this.lastY1 = this.downY;
							if (this.trackVelocity && (null == this.velocityTracker)) {
								this.velocityTracker = VelocityTracker.obtain();
							}								
							if (null != this.velocityTracker) {
								this.velocityTracker.addMovement(event);
							}							
							return true;
						}
					}
					// A down that misses every scrollable edge falls through into this block, and
					// the inner switch turns it into a contact-down; up and cancel arrive here
					// directly.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// Down, up and cancel are single-pointer actions; further fingers come as
						// the pointer-down and pointer-up actions handled below.
						if (pointerCount > 1) {
							throw new RuntimeException(); //Should never happen
						}
						items = new TaggedItems[1];
						items[0] = new TaggedItems();
						timestamp = event.getEventTime();
						items[0].total = 1000L * computeEventDelta(timestamp);
						items[0].items = new ContactUpdate[1];
						items[0].items[0] = new ContactUpdate();
						items[0].items[0].pointerId = event.getPointerId(0);
						items[0].items[0].posX = rdpClient.viewport.toContentX(Math.round(event.getX()));
						items[0].items[0].posY = rdpClient.viewport.toContentY(Math.round(event.getY()));
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							items[0].items[0].pressure = (int)Math.round(65000.0 * event.getPressure());
							if (items[0].items[0].pressure > 65000) {
								items[0].items[0].pressure = 65000;
							}
							items[0].items[0].flags |= 4;
							items[0].items[0].action = 25;
							break;
						case MotionEvent.ACTION_UP:
							items[0].items[0].action = 4;
							break;
						case MotionEvent.ACTION_CANCEL:
							items[0].items[0].action = 36;
							break;
						default:
							break;
						}
						applyContact(items[0].items[0]);
						break;
					}
					// Builds one frame for each historical sample plus one for the current sample,
					// each holding every pointer as a move, with its own delta to the previous
					// frame.
					case MotionEvent.ACTION_MOVE:
					{
						final int historySize = event.getHistorySize();
						// for each historical, get each pointer event
						items = new TaggedItems[historySize + 1];
						boolean first = true;
						for (int currentSize = 0; currentSize < historySize; ++currentSize) {
							items[currentSize] = new TaggedItems();
							final long historyTimestamp = event.getHistoricalEventTime(currentSize);
							// timestamp keeps the oldest sample's time, so the latency sent with
							// the batch covers the whole batch.
							if (first) {
								timestamp = historyTimestamp;
								first = false;
							}
							items[currentSize].total = 1000L * computeEventDelta(historyTimestamp);
							items[currentSize].items = new ContactUpdate[pointerCount];
							for (int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
								items[currentSize].items[pointerIndex] = new ContactUpdate();
								items[currentSize].items[pointerIndex].pointerId = event.getPointerId(pointerIndex);
								items[currentSize].items[pointerIndex].posX = rdpClient.viewport.toContentX(Math.round(event.getHistoricalX(pointerIndex, currentSize)));
								items[currentSize].items[pointerIndex].posY = rdpClient.viewport.toContentY(Math.round(event.getHistoricalY(pointerIndex, currentSize)));
								{
									int value = (int)Math.round(65000.0 * event.getHistoricalPressure(pointerIndex, currentSize)); 
									if (value > 65000) {
										value = 65000;
									}
									items[currentSize].items[pointerIndex].pressure = value;
								}
								items[currentSize].items[pointerIndex].flags |= 4;
								items[currentSize].items[pointerIndex].action = 26;
								applyContact(items[currentSize].items[pointerIndex]);
							}
						}
						// After processing the historical events, process the current touch
						final long eventTime = event.getEventTime();
						if (first) { // There are no historical events
							timestamp = eventTime;
						}			
						items[historySize] = new TaggedItems();
						items[historySize].total = 1000L * computeEventDelta(eventTime);
						items[historySize].items = new ContactUpdate[pointerCount];
						for (int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
							items[historySize].items[pointerIndex] = new ContactUpdate();
							items[historySize].items[pointerIndex].pointerId = event.getPointerId(pointerIndex);
							items[historySize].items[pointerIndex].posX = rdpClient.viewport.toContentX(Math.round(event.getX(pointerIndex)));
							items[historySize].items[pointerIndex].posY = rdpClient.viewport.toContentY(Math.round(event.getY(pointerIndex)));
							// Only the current sample carries orientation; historical frames set
							// the pressure flag alone.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								items[historySize].items[pointerIndex].orientation = toDegrees(event.getOrientation(pointerIndex));
								items[historySize].items[pointerIndex].flags |= 2;
							}
							{
								int value = (int)Math.round(65000.0 * event.getPressure(pointerIndex));
								if (value > 65000) {
									value = 65000;
								}
								items[historySize].items[pointerIndex].pressure = value;
							}
							items[historySize].items[pointerIndex].flags |= 4;
							items[historySize].items[pointerIndex].action = 26;
							applyContact(items[historySize].items[pointerIndex]);
						}	
						break;
					}
					// One frame listing every pointer: the pointer that changed is marked as down
					// or up, and the others are sent as moves at their current positions.
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_POINTER_UP:
					{
						final int actionIndex = event.getActionIndex();
						timestamp = event.getEventTime();
						items = new TaggedItems[1];
						items[0] = new TaggedItems();
						items[0].total = 1000L * computeEventDelta(timestamp);
						timestamp = event.getEventTime();
						items[0].items = new ContactUpdate[pointerCount];
						for (int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
							items[0].items[pointerIndex] = new ContactUpdate();
							items[0].items[pointerIndex].pointerId = event.getPointerId(pointerIndex);
							items[0].items[pointerIndex].posX = rdpClient.viewport.toContentX(Math.round(event.getX(pointerIndex)));
							items[0].items[pointerIndex].posY = rdpClient.viewport.toContentY(Math.round(event.getY(pointerIndex)));
							if (actionIndex != pointerIndex) {
								items[0].items[pointerIndex].action = 26;
							} else {
								switch (action) {
								case MotionEvent.ACTION_POINTER_DOWN:			
									items[0].items[pointerIndex].pressure = (int)Math.round(65000.0 * event.getPressure(pointerIndex));
									if (items[0].items[pointerIndex].pressure > 65000) {
										items[0].items[pointerIndex].pressure = 65000;
									}
									items[0].items[pointerIndex].flags |= 4;
									items[0].items[pointerIndex].action = 25;
									break;
								case MotionEvent.ACTION_POINTER_UP:
									items[0].items[pointerIndex].action = 4;
									break;
								default:
									break;
								}						
							}
							applyContact(items[0].items[pointerIndex]);
						}
						break;
					}
					// Any other action, such as hover, produces no batch.
					default:
						items = null;
						break;
					}
					if (null != items) {
						final int adjusted = (int)(SystemClock.uptimeMillis() - timestamp);
						activity.sessionCallbacks.sendPointers(items, adjusted);
					}	
					break;
				}
				// Local scroll mode, entered only from an edge touch-down. Events with more than
				// one pointer are ignored, and the mode ends on a single-pointer up or cancel.
				case LOCAL_DESKTOP_SCROLL:
					if (pointerCount == 1) {
						if (null != this.velocityTracker) {
							this.velocityTracker.addMovement(event);
						}
						switch(action) {
						case MotionEvent.ACTION_MOVE:
							{
								final float dx = x - this.lastX1;
								final float dy = y - this.lastY1;	
								this.lastX1 = x;
								this.lastY1 = y;
								if (tapPending) {
									final float deltaX = x - this.downX;
									final float deltaY = y - this.downY;
									final float distanceSquared = deltaX*deltaX + deltaY*deltaY;
									// Once the finger passes touch slop, the remote contact is
									// cancelled so the remote side does not see a tap, while local
									// scrolling continues.
									if (distanceSquared > this.touchSlopSquared) {
										tapPending = false;
										final float pressure = event.getPressure();
										sendPointerEvent(event.getEventTime(), rdpClient.viewport.toContentX(x), rdpClient.viewport.toContentY(y), 36, 4, pressure);
									}
								}
								// Scrolls opposite to the finger at pixelScale; for example, dx 20
								// at a scale of 0.5 scrolls by -10.
								int mx = -Math.round(dx * pixelScale);
								int my = -Math.round(dy * pixelScale);							
								rdpClient.viewport.scrollTo(mx, my);
							}
							break;
						case MotionEvent.ACTION_UP:
							{
								this.metroState = MetroState.INITIAL;
								if (tapPending) {
									tapPending = false;
									// A finger that never left slop completes the tap: the remote
									// side saw the down at touch start and now gets the up.
									sendPointerEvent(event.getEventTime(), rdpClient.viewport.toContentX(x), rdpClient.viewport.toContentY(y), 4);
								}
								if (null != this.velocityTracker) {
									final int minFlingVelocity, maxFlingVelocity;
									// Tool type 2 selects the larger fling thresholds.
									switch (MotionEventReflection.getToolType(event)) {
									case 2:
										minFlingVelocity = this.largeMinFlingVelocity;
										maxFlingVelocity = this.largeMaxFlingVelocity;
										break;
									default:
										minFlingVelocity = this.minFlingVelocity;
										maxFlingVelocity = this.maxFlingVelocity;
										break;
									}
									// computeCurrentVelocity with 1000 reports pixels per second,
									// capped at maxFlingVelocity.
									this.velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
									final float xVelocity = this.velocityTracker.getXVelocity();
									final float yVelocity = this.velocityTracker.getYVelocity();
									// A fling starts when either axis exceeds the minimum; both
									// components are kept, so the fling can move diagonally.
									if ((Math.abs(yVelocity) > minFlingVelocity) || (Math.abs(xVelocity) > minFlingVelocity)) {
										this.flingVelocityX = xVelocity;
										this.flingVelocityY = yVelocity;
									}
								}
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							this.metroState = MetroState.INITIAL;
							if (tapPending) {
								tapPending = false;
								sendPointerEvent(event.getEventTime(), rdpClient.viewport.toContentX(x), rdpClient.viewport.toContentY(y), 36);
							}
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				touchGesture.transitionTo(TapGestureDetector.State.INITIAL);
			} else {
				// For pointer-up actions the count still includes the lifting finger, so lifting
				// one of two fingers is handled in case 2.
				switch (pointerCount) {
				case 1:
					// The fling is stopped on every single-pointer event, including the up event,
					// which may then start a new one.
					if (trackVelocity) {
						this.flingVelocityX = 0;
						this.flingVelocityY = 0;
						if (null == this.velocityTracker) {
							this.velocityTracker = VelocityTracker.obtain();
						}						
					}						

					if (null != this.velocityTracker) {
						this.velocityTracker.addMovement(event);
					}							

					switch(action) {
					// Remembers the first finger's id, which the two-finger code needs to find it
					// later.
					case MotionEvent.ACTION_DOWN:
						primaryPointerId = event.getPointerId(0);
						this.downX = x;
						this.downY = y;							
						this.lastX1 = x;
						this.lastY1 = y;
						((TapGestureDetector) this.touchGesture).onTouchDown(x, y);					
						break;
					case MotionEvent.ACTION_UP:
						{
							final int minFlingVelocity, maxFlingVelocity;
							switch (MotionEventReflection.getToolType(event)) {
							case 2:
								minFlingVelocity = this.largeMinFlingVelocity;
								maxFlingVelocity = this.largeMaxFlingVelocity;
								break;
							default:
								minFlingVelocity = this.minFlingVelocity;
								maxFlingVelocity = this.maxFlingVelocity;
								break;
							}				
							float yVelocity = 0f;
							float xVelocity = 0f;
							if (null != this.velocityTracker) {
								this.velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
								yVelocity = this.velocityTracker.getYVelocity();
								xVelocity = this.velocityTracker.getXVelocity();
							}
							// A fling needs a tracker; without trackVelocity the speeds stay 0 and
							// no fling starts.
							if ((null != this.velocityTracker) && ((Math.abs(yVelocity) > minFlingVelocity) || Math.abs(xVelocity) > minFlingVelocity)) {
								this.flingVelocityX = xVelocity;
								this.flingVelocityY = yVelocity;
							}
							((TapGestureDetector) this.touchGesture).onTouchUp();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						{
							// Touch based move
							final float tx = x - this.downX;
							final float ty = y - this.downY;
							final float dx = x - this.lastX1;
							final float dy = y - this.lastY1;	
							this.lastX1 = x;
							this.lastY1 = y;
							// While the detector is dragging, the cursor follows the finger:
							// relatively scaled by pixelScale in touchpad mode, or moved to the
							// mapped content point otherwise.
							if (touchGesture.state == TapGestureDetector.State.DRAGGING) { 
								if (isTouchpadActive()) {
									rdpClient.eventHandler.moveBy(pixelScale*dx, dy*pixelScale);					
								} else {
									final int mx = Math.round(x);
									final int my = Math.round(y);
									final CursorBounds bounds = rdpClient.eventHandler;
									// When moveTo reports true, the viewport's scroll is adjusted,
									// so the cursor stays reachable.
									final boolean adjusted = bounds.moveTo(rdpClient.viewport.toContentX(mx), rdpClient.viewport.toContentY(my));
									if (adjusted) {
										bounds.owner.viewport.adjustScroll(true);
									}
								}							
								break;
							} else if (touchGesture.state == TapGestureDetector.State.POSSIBLE_DOUBLE_CLICK) {
								//bypass scrolling gesture
							} else {
								// Leaving slop resets the tap detector, but this same event still
								// scrolls or moves the cursor.
								final float distance = tx*tx + ty*ty;
								if (distance > touchSlopSquared) {
									this.touchGesture.transitionTo(TapGestureDetector.State.INITIAL);
								}
								final RdpClientEngine2 scrollClient = this.clientRef.get();
								if (scrollClient != null) {
									if (isTouchpadActive()) {
										scrollClient.eventHandler.moveBy(dx*pixelScale, pixelScale*dy);					
									} else {
										final int mx = -Math.round(dx * pixelScale);
										final int my = -Math.round(pixelScale * dy);
										scrollClient.viewport.scrollTo(mx, my);
									}
								}
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					default:
						break;
					}				
					break;
				case 2:			
					switch(action) {
					// Starts two-finger tracking; this assumes primaryPointerId was set by the
					// earlier single-finger down.
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							final int i = event.getActionIndex();
							secondaryPointerId = event.getPointerId(i);
							final int uno = event.findPointerIndex(primaryPointerId);
							final float x1 = event.getX(uno);
							final float y1 = event.getY(uno);
							final float x2 = event.getX(i);
							final float y2 = event.getY(i);
							final float ux = x2 - x1;
							final float uy = y2 - y1;
							touchGesture.transitionTo(TapGestureDetector.State.INITIAL);
							twoPointerState = TwoPointerState.INITIAL;
							// Baselines for deciding between pinch and scroll: the starting finger
							// distance and midpoint.
							startSpanValue = FloatMath.sqrt(ux*ux + uy*uy);
							startMidX = (x2+x1) / 2.0F;
							startMidY = (y2+y1) / 2.0F;
							// The second finger's position, used for relative cursor moves while
							// the two-finger detector is dragging.
							lastX = x2;
							lastY = y2;
							((TapGestureDetector) touchGestureDebug).onTouchDown(x2, y2);
						}
						break;				
					case MotionEvent.ACTION_MOVE:
						{
							final int a = event.findPointerIndex(primaryPointerId);
							final float x1 = event.getX(a);
							final float y1 = event.getY(a);
							final int b = event.findPointerIndex(secondaryPointerId);
							final float x2 = event.getX(b);
							final float y2 = event.getY(b);
							final float ux = x2 - x1;
							final float uy = y2 - y1;							
							final float midX = (x2+x1) / 2.0F;
							final float midY = (y2+y1) / 2.0F;
							
							if (touchGestureDebug.state == TapGestureDetector.State.DRAGGING) {							
								if (isTouchpadActive()) {
									final float delx = x2 - lastX;
									final float dely = y2 - lastY;
									rdpClient.eventHandler.moveBy(delx*pixelScale, dely*pixelScale);					
									lastX = x2;
									lastY = y2;								
								} else {
									final int mx = Math.round(x2);
									final int my = Math.round(y2);
									final CursorBounds bounds = rdpClient.eventHandler;
									final boolean adjusted = bounds.moveTo(rdpClient.viewport.toContentX(mx), rdpClient.viewport.toContentY(my));
									if (adjusted) {
										bounds.owner.viewport.adjustScroll(true);
									}
								}
							} else if (touchGestureDebug.state == TapGestureDetector.State.POSSIBLE_DOUBLE_CLICK) { //Bypassing all scrolling gestures
							} else {
								// The state is chosen once per two-finger gesture and kept until a
								// pointer goes down or up.
								switch (twoPointerState) {
								case INITIAL:
									{
										final float span = FloatMath.sqrt(ux*ux + uy*uy);
										final float deltaSpan = Math.abs(span - this.startSpanValue);
										final float deltaMidX = Math.abs(midX - startMidX);
										final float deltaMidY = Math.abs(midY - startMidY);
										// Example with slop 16: the midpoint moves 20 down and 5
										// across, and the span changes by 3. deltaMidY passes
										// slop, and the span change (3) is smaller than 20, so
										// V_SCROLL is chosen. With pinch disabled, the span is
										// ignored entirely.
										if ((!disablePinchZoom && deltaSpan >= touchSlop) || deltaMidX >= touchSlop || deltaMidY >= touchSlop) {
											if ((!disablePinchZoom && deltaSpan >= deltaMidY) && deltaSpan >= deltaMidX) {
												twoPointerState = TwoPointerState.PINCH;
											} else if (deltaMidY >= deltaMidX) { 
												twoPointerState = TwoPointerState.V_SCROLL;
											} else {
												twoPointerState = TwoPointerState.H_SCROLL;
											}
										}
										if (TwoPointerState.INITIAL != twoPointerState) {
											if (touchGestureDebug.state != TapGestureDetector.State.POSSIBLE_DOUBLE_CLICK && touchGestureDebug.state != TapGestureDetector.State.DRAGGING) {
												touchGestureDebug.transitionTo(TapGestureDetector.State.INITIAL);
											}
										}
										lastSpan = span;
										lastMidX = midX;
										lastMidY = midY;								
									}
									break;
								// Pans with the midpoint motion, then scales the viewport by the
								// change in span since the previous move.
								case PINCH:
									{
										final float span = FloatMath.sqrt(ux*ux + uy*uy);
										final float deltaMidX = midX - lastMidX;
										final float deltaMidY = midY - lastMidY;
										final float ds = (Float.compare(lastSpan, Float.MIN_VALUE) > 0) ? (span / lastSpan) : 1.f;
										final RdpClientEngine2 scrollClient = this.clientRef.get();
										if (null != scrollClient) {
											// Example: a span ratio of 1.1 at sensitivity 0.5
											// gives 1 + 0.1 * 0.5 = 1.05.
											final float adjustedDs = 1 + ((ds - 1) * zoomSensitivity);
											final int mx = -Math.round(pixelScale * deltaMidX);
											final int my = -Math.round(pixelScale * deltaMidY);
											scrollClient.viewport.scrollTo(mx, my);
											final ViewportController controller = scrollClient.viewport; 
											final float scale = controller.scale * adjustedDs;
											synchronized(controller.viewport) {
												synchronized (controller.scrollRect) {
													// Zoom around the centre of the visible area
													int pivotX = Math.round(0.5f*(controller.scrollRect.left + controller.scrollRect.right));
													int pivotY = Math.round(0.5f*(controller.scrollRect.top + controller.scrollRect.bottom));
													controller.scale = scale;
													// The scale stays within fitScale and maxScale.
													if (controller.scale < controller.fitScale) {
														controller.scale = controller.fitScale;
													} else if (controller.scale > controller.maxScale) {
														controller.scale = controller.maxScale;
													}
													// pixelScale is refreshed, so drag and fling speed
													// follow the new zoom.
													if (controller.viewHolder != null) {
														final ViewportController.ViewHolder viewHolder = controller.viewHolder;
														viewHolder.view.zoomFactor = controller.scale;
														final SessionView view = viewHolder.view;
														view.pixelScale = view.pointerSensitivity / (FloatMath.sqrt(view.zoomFactor) * view.screenDensity);
													}
													final int left = controller.scrollRect.left;
													final int top = controller.scrollRect.top;
													final int oldWidth = controller.scrollRect.right - controller.scrollRect.left;
													final int oldHeight = controller.scrollRect.bottom - controller.scrollRect.top;
													if (pivotX < left) {
														pivotX = left;
													} else if (pivotX > controller.scrollRect.right) {
														pivotX = controller.scrollRect.right;
													}
													if (pivotY < top) {
														pivotY = top;
													} else if (pivotY > controller.scrollRect.bottom) {
														pivotY = controller.scrollRect.bottom;
													}
													// After centerScroll, the new width and height of
													// scrollRect give the resize ratio used to
													// reposition it.
													controller.centerScroll();
													// Keep the pivot at the same place after resizing
													final int newLeft = pivotX - (int)Math.round((pivotX - left) * ((double)(controller.scrollRect.right - controller.scrollRect.left) / oldWidth));
													final int newTop = pivotY - (int)Math.round((pivotY - top) * ((double)(controller.scrollRect.bottom - controller.scrollRect.top) / oldHeight));
													controller.scrollRect.moveTo(newLeft, newTop);
													controller.clampOffset();
													if (controller.keepInBounds) {
														controller.applyScroll();
													}
													controller.pendingUpdate = true;
												}
											}	
										}
										// Stored after every pinch step, so each step scales by
										// the incremental ratio, not by the total since the start.
										this.lastSpan = span;
										this.lastMidX = midX;
										this.lastMidY = midY;
									}
									break;
								case H_SCROLL:
									// Only the part turned into steps is consumed; the rest stays
									// pending for the next move.
									lastMidX += scrollHorizontal(lastMidX, midX);
									break;
								case V_SCROLL:
									lastMidY += scrollVertical(lastMidY, midY);
									break;
								default:
									break;
								}
							}
						}						
						break;				
					case MotionEvent.ACTION_POINTER_UP:
						{
							// Lifting either finger resets the two-finger classification and ends
							// the second detector's gesture.
							twoPointerState = TwoPointerState.INITIAL;
							((TapGestureDetector) touchGestureDebug).onTouchUp();
							final int r = event.getActionIndex();
							final int pointerId = event.getPointerId(r);
							// The remaining finger's position becomes the single-finger reference,
							// so the next one-finger move does not jump.
							final int remaining = event.findPointerIndex(primaryPointerId == pointerId ? secondaryPointerId : primaryPointerId);
							this.lastX1 = event.getX(remaining);
							this.lastY1 = event.getY(remaining);
							// When the first finger lifts, the second is promoted to primary and
							// becomes the new gesture origin.
							if (primaryPointerId == pointerId) {
								primaryPointerId = secondaryPointerId;
								final int su = event.findPointerIndex(primaryPointerId);
								this.downX = event.getX(su);
								this.downY = event.getY(su);							
								this.lastX1 = this.downX;
								this.lastY1 = this.downY;
								// The tracker is replaced, so the finger swap does not appear as a
								// velocity spike in a later fling.
								if (null != this.velocityTracker) {
									this.velocityTracker.recycle();
									this.velocityTracker = VelocityTracker.obtain();
								}
							}					
						}
						break;			
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
					break;
				case 3:		
					switch(action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							final int i = event.getActionIndex();
							tertiaryPointerId = event.getPointerId(i);
							final int uno = event.findPointerIndex(primaryPointerId);
							final float x1 = event.getX(uno);
							final float y1 = event.getY(uno);
							final int dos = event.findPointerIndex(secondaryPointerId);
							final float x2 = event.getX(dos);
							final float y2 = event.getY(dos);
							final float x3 = event.getX(i);
							final float y3 = event.getY(i);
							touchGestureDebug.transitionTo(TapGestureDetector.State.INITIAL);
							threePointerState = ThreePointerState.INITIAL;						
							startMidX = (x3+x2+x1) / 3.0F;
							startMidY = (y3+y2+y1) / 3.0F;
							lastThreeX = x3;
							lastThreeY = y3;
							((TapGestureDetector) keyboardGesture).onTouchDown(x3, y3);
							// Arms the three-finger swipe actions for this gesture.
							vScrollTriggered = false;
							hScrollTriggered = false;
						}
						break;				
					case MotionEvent.ACTION_MOVE:
						{
							final int a = event.findPointerIndex(primaryPointerId);
							final float x1 = event.getX(a);
							final float y1 = event.getY(a);
							final int b = event.findPointerIndex(secondaryPointerId);
							final float x2 = event.getX(b);
							final float y2 = event.getY(b);
							final int c = event.findPointerIndex(tertiaryPointerId);
							final float x3 = event.getX(c);
							final float y3 = event.getY(c);
							final float midX = (x3+x2+x1) / 3.0F;
							final float midY = (y3+y2+y1) / 3.0F;
							// The third finger drags the cursor while the three-finger detector is
							// dragging, the same way one and two fingers do for their own
							// detectors.
							if (keyboardGesture.state == TapGestureDetector.State.DRAGGING) {							
								if (isTouchpadActive()) {
									final float delx = x3 - lastThreeX;
									final float dely = y3 - lastThreeY;
									rdpClient.eventHandler.moveBy(delx*pixelScale, dely*pixelScale);					
									lastThreeX = x3;
									lastThreeY = y3;								
								} else {
									final int mx = Math.round(x3);
									final int my = Math.round(y3);
									final CursorBounds bounds = rdpClient.eventHandler;
									final boolean adjusted = bounds.moveTo(rdpClient.viewport.toContentX(mx), rdpClient.viewport.toContentY(my));
									if (adjusted) {
										bounds.owner.viewport.adjustScroll(true);
									}
								}
							}else if (keyboardGesture.state == TapGestureDetector.State.POSSIBLE_DOUBLE_CLICK) { //Bypassing all scrolling gestures
							} else {
								switch (threePointerState) {
								case INITIAL:
									{
										final float deltaMidX = Math.abs(midX - startMidX);
										final float deltaMidY = Math.abs(midY - startMidY);
										// Only swipes are recognised with three fingers; there is
										// no pinch.
										if (deltaMidX >= touchSlop || deltaMidY >= touchSlop) {
											if (deltaMidY >= deltaMidX) { 
												threePointerState = ThreePointerState.V_SCROLL;
											} else {
												threePointerState = ThreePointerState.H_SCROLL;
											}
										}
										if (ThreePointerState.INITIAL != threePointerState) {
											if (keyboardGesture.state != TapGestureDetector.State.POSSIBLE_DOUBLE_CLICK && keyboardGesture.state != TapGestureDetector.State.DRAGGING) {
												keyboardGesture.transitionTo(TapGestureDetector.State.INITIAL);
											}
										}
										lastMidX = midX;
										lastMidY = midY;								
									}
									break;
								case H_SCROLL:
									lastMidX += scrollHorizontalThreePointer(lastMidX, midX);
									break;
								case V_SCROLL:
									lastMidY += scrollVerticalThreePointer(lastMidY, midY);
									break;
								default:
									break;
								}
							}
						}						
						break;				
					case MotionEvent.ACTION_POINTER_UP:
						{
							threePointerState = ThreePointerState.INITIAL;
							((TapGestureDetector) keyboardGesture).onTouchUp();
							final int poi = event.getActionIndex();
							final int pointerId = event.getPointerId(poi);
							boolean adjusted = false;
							// The ids move down to fill the gap. If the third finger lifted, no
							// ids change and only the state is reset.
							if (pointerId == primaryPointerId) {
								adjusted = true;
								primaryPointerId = secondaryPointerId;
								secondaryPointerId = tertiaryPointerId;
							} else if (pointerId == secondaryPointerId) {
								adjusted = true;
								secondaryPointerId = tertiaryPointerId;
							}										
							if (adjusted) {
								final int unoi = event.findPointerIndex(primaryPointerId);
								final int dos = event.findPointerIndex(secondaryPointerId);
								final float x1 = event.getX(unoi);
								final float x2 = event.getX(dos);
								final float y1 = event.getY(unoi);
								final float y2 = event.getY(dos);
								final float ux = x2 - x1;
								final float uy = y2 - y1;
								// The two-finger baselines are rebuilt from the remaining first
								// two fingers, so the two-finger gesture restarts cleanly.
								startSpanValue = FloatMath.sqrt(ux*ux + uy*uy);
								startMidX = (x2+x1) / 2.0F;
								startMidY = (y2+y1) / 2.0F;	
								this.lastX = x2;
								this.lastY = y2;
								twoPointerState = TwoPointerState.INITIAL;
							}
						}
						break;			
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
					break;
				// With four fingers only the ids are tracked; no gesture is recognised.
				case 4:		
					switch(action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							final int i = event.getActionIndex();
							quaternaryPointerId = event.getPointerId(i);
						}
						break;			
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						{
							final int r = event.getActionIndex();
							final int pointerId = event.getPointerId(r);
							boolean adjusted = false;
							// The lifted id is removed and later ids move down, after which the
							// three-finger baselines are rebuilt from the survivors.
							if (primaryPointerId == pointerId) {
								adjusted = true;
								primaryPointerId = secondaryPointerId;
								secondaryPointerId = tertiaryPointerId;
								tertiaryPointerId = quaternaryPointerId;
							}
							else if (secondaryPointerId == pointerId) {
								adjusted = true;
								secondaryPointerId = tertiaryPointerId;
								tertiaryPointerId = quaternaryPointerId;
							}						
							else if (tertiaryPointerId == pointerId) {
								adjusted = true;
								tertiaryPointerId = quaternaryPointerId;
							}
							
							
							if (adjusted) {
								final int unoi = event.findPointerIndex(primaryPointerId);
								final int dos = event.findPointerIndex(secondaryPointerId);
								final int tres = event.findPointerIndex(tertiaryPointerId);
								final float x1 = event.getX(unoi);
								final float y1 = event.getY(unoi);
								final float x2 = event.getX(dos);
								final float y2 = event.getY(dos);
								final float x3 = event.getX(tres);
								final float y3 = event.getY(tres);
								startMidX = (x3+x2+x1) / 3.0F;
								startMidY = (y3+y2+y1) / 3.0F;
								this.lastThreeX = x3;
								this.lastThreeY = y3;
								threePointerState = ThreePointerState.INITIAL;
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Converts horizontal midpoint motion into whole steps of the slop in screen units. Example:
	 * slop 16 at pixelScale 0.5 gives a step of 32; a delta of 70 gives 2 positive steps, and the
	 * method returns 70 - 6 = 64, carrying 6 pixels forward.
	 */
	private float scrollHorizontal(final float lastMidX, final float midX) {
		final float deltaMidX = midX - lastMidX;
		final int roundedDelta = Math.round(deltaMidX);
		final int step = Math.round(touchSlop / pixelScale);
		final int count = roundedDelta / step;
		if (count == 0) {
			return 0;
		}
		try {
			for (int i = 0; i < Math.abs(count); ++i) {
				// Each positive step toggles setBitmapCache true and then false; each negative
				// step does the same with setNetworkDetect.
				if (count > 0) {
					this.keyboard.setBitmapCache(true);
					this.keyboard.setBitmapCache(false);
				} else {
					this.keyboard.setNetworkDetect(true);
					this.keyboard.setNetworkDetect(false);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deltaMidX - (roundedDelta % step);
	}	
	
	// Finishes the activity once on a three-finger swipe to the right
	private float scrollHorizontalThreePointer(final float lastMidX, final float midX) {
		// The trigger needs a total travel of 3 times the slop, for example 48 px at slop 16. A
		// left swipe only marks the gesture as handled, and the full delta is returned so lastMidX
		// keeps tracking.
		final float deltaMidX = midX - lastMidX;
		final float totalDeltaX = midX - this.startMidX;
		if (!this.hScrollTriggered) {
			if (Math.abs(totalDeltaX) > touchSlop * 3) {
				this.hScrollTriggered = true;
				if (totalDeltaX > 0) {
					this.activity.finish();
				}
			}
		}
		return deltaMidX;
	}	
	
	/**
	 * Movements within slop return 0, so small moves accumulate until one exceeds it. Example: a
	 * delta of 20 at pixelScale 0.5 sends round(10) * 2 = 20, and the method returns 20.
	 */
	private float scrollVertical(final float lastMidY, final float midY) {
		final float deltaMidY = midY - lastMidY;
		if (Math.abs(deltaMidY) <= touchSlop) {
			return 0;
		}
		final RdpClientEngine2 scrollClient = this.clientRef.get();
		if (null != scrollClient) {
			try {
				scrollClient.sendKeyCode(Math.round(pixelScale * deltaMidY)*2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
		return deltaMidY;
	}
	
	// Triggers the scroll handler once on a three-finger vertical swipe
	private float scrollVerticalThreePointer(final float lastMidY, final float midY) {
		// Downward travel, where the midpoint y increases, starts gestureHelper; upward travel
		// stops it.
		final float deltaMidY = midY - lastMidY;
		final float totalDeltaY = midY - this.startMidY;
		if (!this.vScrollTriggered) {
			if (Math.abs(totalDeltaY) > touchSlop * 3) {
				this.vScrollTriggered = true;
				if (totalDeltaY > 0) {
					this.activity.gestureHelper.start();
				} else {
					this.activity.gestureHelper.stop();
				}
			}
		}
		return deltaMidY;
	} 		
		
	/**
	 * How an ongoing two-finger gesture is interpreted; INITIAL until the movement passes slop.
	 */
	enum TwoPointerState {
		INITIAL,
		PINCH,
		V_SCROLL,
		H_SCROLL
	}

	enum ThreePointerState {
		INITIAL,
		V_SCROLL,
		H_SCROLL
	}


	/**
	 * Moves the cursor by accumulated trackball motion, then uses the trackball button to toggle
	 * inputState's scrolling or zooming. Only RdplibException and InterruptedException are caught.
	 */
	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		if (trackVelocity) {
			this.flingVelocityX = 0;
			this.flingVelocityY = 0;
		}
		try {
			final RdpClientEngine2 rdpClient = clientRef.get();
			if (rdpClient != null) {
				final int action = event.getAction();
				if (MotionEvent.ACTION_CANCEL != action) {
					// Any non-cancel action other than down, up or move fails this assertion and
					// throws an Error, which the catch clauses do not catch.
					Assert.assertTrue(MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_UP == action || MotionEvent.ACTION_MOVE == action);
					// Example: two events of 0.03 add 0.6 and then 1.2; only the second passes the
					// threshold, moving by 1.2 and clearing the accumulator.
					trackballX += event.getX() * 20;
					trackballY += event.getY() * 20;
					float x = 0.0f;
					float y = 0.0f;
					if (trackballX > 1.0 || trackballX < -1.0) {
						x = trackballX;
						trackballX = 0f;
					}
					if (trackballY > 1.0 || trackballY < -1.0) {
						y = trackballY;
						trackballY = 0f;
					}
					rdpClient.eventHandler.moveBy(x, y);
				}
			}
			if (null != this.inputState) {
				final TouchGestureState buttonState = this.inputState;
				final int value = event.getAction();
				switch (value & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The enabled flag chooses zoom mode; otherwise the button drives scrolling.
					// The detector is notified only when the flag actually changes.
					if (!buttonState.enabled) {
						final boolean stateChanged = (true != buttonState.scrolling);
						if (stateChanged) {
							buttonState.scrolling = true;
							buttonState.detector.updateScrolling();
						}
					} else {
						final boolean stateChanged = (true != buttonState.zooming);
						if (stateChanged) {
							buttonState.zooming = true;
							buttonState.detector.updateZooming();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!buttonState.enabled) {
						if (buttonState.scrolling) {
							buttonState.scrolling = false;
							buttonState.detector.updateScrolling();
						}
					} else {
						if (buttonState.zooming) {
							buttonState.zooming = false;
							buttonState.detector.updateZooming();
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (RdplibException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Each call moves each velocity 24 closer to zero without crossing it, then moves by 2% of the
	 * remaining velocity. Example: 1000 decays to 976, giving a step of 19.52 before pixelScale is
	 * applied.
	 */
	public final void applyFling() {
		if (flingVelocityX > 0) {
			flingVelocityX -= 24.f;
			if (flingVelocityX < 0) {
				flingVelocityX = 0;
			}
		} else {
			flingVelocityX += 24.f;
			if (flingVelocityX > 0) {
				flingVelocityX = 0;
			}
		}
		if (flingVelocityY > 0) {
			flingVelocityY -= 24.f;
			if (flingVelocityY < 0) {
				flingVelocityY = 0;
			}
		} else {
			flingVelocityY += 24.f;
			if (flingVelocityY > 0) {
				flingVelocityY = 0;
			}
		}
		float vx = 0.f, vy = 0.f;
		boolean dispatched = false;
		if (Math.abs(flingVelocityX) > 0) {
			vx = flingVelocityX * 0.02f;
			dispatched = true;
		}
		if (Math.abs(flingVelocityY) > 0) {
			vy = flingVelocityY * 0.02f;
			dispatched = true;
		}
		if (dispatched) {
			if (isTouchpadActive()) {
				final RdpClientEngine2 scrollClient = this.clientRef.get();
				if (scrollClient != null) {
						scrollClient.eventHandler.moveBy(pixelScale*vx, pixelScale*vy);				
					}			
			} else {
				final RdpClientEngine2 scrollClient = this.clientRef.get();
				if (scrollClient != null) {
					final int mx = -Math.round(pixelScale * vx);
					final int my = -Math.round(pixelScale * vy);
					scrollClient.viewport.scrollTo(mx, my);
				}
			}
		}
	}

	/**
	 * Stores the size for the edge test, then resizes the client's viewport right away, or parks
	 * the size until a client is attached.
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		final RdpClientEngine2 client = clientRef.get();
		if (client != null) {
			client.scrollViewport(width, height);
			return;
		}
		this.pendingSize = new SurfaceSize();
		this.pendingSize.width = width;
		this.pendingSize.height = height;
	}
	
	private int surfaceWidth;
	private int surfaceHeight;
	
	/**
	 * Width and height waiting for applyPendingSize.
	 */
	static final class SurfaceSize {
		int width;
		int height;
	}

	/**
	 * Clears pendingSize whether or not a client was reachable.
	 */
	public final void applyPendingSize() {
		if (this.pendingSize != null) {
			RdpClientEngine2 client = clientRef.get();
			if (client != null) {
				client.scrollViewport(this.pendingSize.width, this.pendingSize.height);
			}
			this.pendingSize = null;
		}
	}

	/**
	 * Marks the surface as drawable and asks the refresh handler for message 0 after 20 ms.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		surfaceReady = true;
		handler.sendEmptyMessageDelayed(0, 20L);
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * Holds the client only weakly and installs a ViewHolder, through which pinch zoom updates
	 * this view's zoomFactor and pixelScale.
	 */
	public final void setClient(final RdpClientEngine2 client) {
		this.clientRef = new WeakReference<RdpClientEngine2>(client);
		final ViewportController.ViewHolder viewHolder = new ViewportController.ViewHolder(this);
		client.viewport.viewHolder = viewHolder;
	}

	@Override
	public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		// With the default preference, the input type is TYPE_NULL. Otherwise device model types 1
		// and 2 also get TYPE_NULL, and every other model gets multi-line text without
		// suggestions.
		if (false == this.useNullInputType) {
			int source;
			final int type = App.getDeviceModelType();
			switch (type) {
			case 1:
				source = InputType.TYPE_NULL;
				break;
			case 2:
				source = InputType.TYPE_NULL;
				break;
			default:
				source = InputType.TYPE_CLASS_TEXT 
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE;			
				break;
			}
			outAttrs.inputType = source; 
		} else {
			outAttrs.inputType = InputType.TYPE_NULL;			
		}
		return new SessionInputConnection(this, this);
	}

 	/**
 	 * Handled before the input method sees the key, so the back key reaches this view even while a
 	 * soft keyboard is open.
 	 */
 	@Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Only the first, non-repeated back press is considered; repeats and releases go to the
        // default handling.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_DOWN == event.getAction()) && (0 == event.getRepeatCount())) {
        	// Back closes the toolbar when it is visible
        	boolean hide = false;
            if (View.VISIBLE != this.activity.overlay.keyboardView.getVisibility()) {
            	hide = false;
            } else {
            	this.activity.overlay.hide();
            	hide = true;
            }

            if (hide) {
            	return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

	/**
	 * Maximum number of pointers the remote touch path will put into one batch.
	 */
	static final int CONTACT_COUNT_MAX = 10;

	/**
	 * Whether a touch on the remote path is being sent as contacts or is scrolling the local
	 * desktop after an edge touch-down.
	 */
	enum MetroState {
		INITIAL,
		LOCAL_DESKTOP_SCROLL
	}
}
