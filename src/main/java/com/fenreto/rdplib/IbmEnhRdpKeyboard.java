/*
 * Turns key events into scan-code messages sent through an attached RdpClientEngine, with one
 * method per key. Each sendKeyN method calls sendScanCode with a scan code and a flag word. The
 * flag word is 0 on press and has the 0x8000 bit on release. The 0x0100 bit marks keys that share
 * a scan code with another key. Modifier methods keep press counters, and the navigation,
 * keypad-divide and print-screen methods read those counters to wrap their own code in extra shift
 * or other codes. Num lock is tracked locally by sendKey90. The dispatching sendKey(keyCode,
 * modifiers, down) maps a KEY_ number to its method and presses the requested modifiers around it.
 * attachRdpClientEngine must come before any send, because every send goes through the engine
 * field.
 */
package com.fenreto.rdplib;

import java.io.IOException;

public class IbmEnhRdpKeyboard implements RdpKeyboard
{
	/**
	 * Starts null and is set only by attachRdpClientEngine, so every send or query method throws
	 * NullPointerException until an engine is attached.
	 */
	RdpClientEngine mRdpClientEngine = null;

	/**
	 * Key numbers accepted by the dispatching sendKey. Each value equals its suffix (KEY_16 is
	 * 0x10 = 16) and selects the sendKeyN method with the same N. The value is therefore a key
	 * number and not the scan code sent: KEY_16 leads to sendKey16, which sends scan code 0x0f.
	 * The gaps (14, 15, 30, 43, 44, 56 to 60) have no constant and no case in the switch.
	 */
	public static final int KEY_1 = 0x0001;
	public static final int KEY_2 = 0x0002;
	public static final int KEY_3 = 0x0003;
	public static final int KEY_4 = 0x0004;
	public static final int KEY_5 = 0x0005;
	public static final int KEY_6 = 0x0006;
	public static final int KEY_7 = 0x0007;
	public static final int KEY_8 = 0x0008;
	public static final int KEY_9 = 0x0009;
	public static final int KEY_10 = 0x000a;
	public static final int KEY_11 = 0x000b;
	public static final int KEY_12 = 0x000c;
	public static final int KEY_13 = 0x000d;
	public static final int KEY_16 = 0x0010;
	public static final int KEY_17 = 0x0011;
	public static final int KEY_18 = 0x0012;
	public static final int KEY_19 = 0x0013;
	public static final int KEY_20 = 0x0014;
	public static final int KEY_21 = 0x0015;
	public static final int KEY_22 = 0x0016;
	public static final int KEY_23 = 0x0017;
	public static final int KEY_24 = 0x0018;
	public static final int KEY_25 = 0x0019;
	public static final int KEY_26 = 0x001a;
	public static final int KEY_27 = 0x001b;
	public static final int KEY_28 = 0x001c;
	public static final int KEY_29 = 0x001d;
	public static final int KEY_31 = 0x001f;
	public static final int KEY_32 = 0x0020;
	public static final int KEY_33 = 0x0021;
	public static final int KEY_34 = 0x0022;
	public static final int KEY_35 = 0x0023;
	public static final int KEY_36 = 0x0024;
	public static final int KEY_37 = 0x0025;
	public static final int KEY_38 = 0x0026;
	public static final int KEY_39 = 0x0027;
	public static final int KEY_40 = 0x0028;
	public static final int KEY_41 = 0x0029;
	public static final int KEY_42 = 0x002a;
	public static final int KEY_45 = 0x002d;
	public static final int KEY_46 = 0x002e;
	public static final int KEY_47 = 0x002f;
	public static final int KEY_48 = 0x0030;
	public static final int KEY_49 = 0x0031;
	public static final int KEY_50 = 0x0032;
	public static final int KEY_51 = 0x0033;
	public static final int KEY_52 = 0x0034;
	public static final int KEY_53 = 0x0035;
	public static final int KEY_54 = 0x0036;
	public static final int KEY_55 = 0x0037;
	public static final int KEY_61 = 0x003d;

	private static final int L_SHIFT_SCAN_CODE = 0x002a;
	private static final int R_SHIFT_SCAN_CODE = 0x0036;

	// Modifiers
	public final static int L_SHIFT_MODIFIER = 0x0001;
	/**
	 * Each modifier flag is its own bit, so flags combine with | and sendKey tests each one with
	 * &. For example, L_SHIFT_MODIFIER | R_CTRL_MODIFIER is 0x11, which presses left shift and
	 * right ctrl around the key.
	 */
	public final static int L_CTRL_MODIFIER = 0x0002;
	public final static int L_ALT_MODIFIER = 0x0004;
	public final static int R_SHIFT_MODIFIER = 0x0008;
	public final static int R_CTRL_MODIFIER = 0x0010;
	public final static int R_ALT_MODIFIER = 0x0020;

	// Press counters for the modifier keys; the scan code is sent only on the first press and the last release
	private int mLeftShiftIsDownCounter = 0;
	/**
	 * A counter is read as "down" whenever it is above 0. Presses and releases must be paired: an
	 * unmatched release takes the counter below 0, and the next press then only increments it
	 * without sending a down code.
	 */
	private int mRightShiftIsDownCounter = 0;
	private int mLeftCtrlIsDownCounter = 0;
	private int mRightCtrlIsDownCounter = 0;
	private int mLeftAltIsDownCounter = 0;
	private int mRightAltIsDownCounter = 0;

	/**
	 * Starts false, and only sendKey90 changes it. It therefore reflects only the num lock presses
	 * made through this object, and note1PreSequence and note1PostSequence choose their codes from
	 * it.
	 */
	private boolean mNumLockIsOn = false;

	@Override
	public void attachRdpClientEngine(RdpClientEngine rdpClientEngine)
	{
		mRdpClientEngine = rdpClientEngine;
	}

	/**
	 * Fixed descriptors for this layout. None of the three methods reads the engine or any key
	 * state.
	 */
	@Override
	public int getType()
	{
		return 4;
	}

	@Override
	public int getSubType()
	{
		return 0;
	}

	@Override
	public int getNumberOfFunctionKeys()
	{
		return 12;
	}

	@Override
	public boolean isUnicodeKeyboardSupported()
	{
		// Pure delegation, so the answer depends entirely on the attached engine.
		return mRdpClientEngine.isUnicodeKeyboardSupported();
	}

	/**
	 * The pattern shared by the simple key methods: one sendScanCode call per event, with flag 0
	 * on press and 0x8000 on release. No counter or num lock state is read or changed, so repeated
	 * presses each send a down code.
	 */
	public void sendKey1(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0029, 0);
		else
			mRdpClientEngine.sendScanCode(0x0029, 0x8000);
	}

	public void sendKey2(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0002, 0);
		else
			mRdpClientEngine.sendScanCode(0x0002, 0x8000);
	}

	public void sendKey3(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0003, 0);
		else
			mRdpClientEngine.sendScanCode(0x0003, 0x8000);
	}

	public void sendKey4(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0004, 0);
		else
			mRdpClientEngine.sendScanCode(0x0004, 0x8000);
	}

	public void sendKey5(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0005, 0);
		else
			mRdpClientEngine.sendScanCode(0x0005, 0x8000);
	}

	public void sendKey6(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0006, 0);
		else
			mRdpClientEngine.sendScanCode(0x0006, 0x8000);
	}

	public void sendKey7(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0007, 0);
		else
			mRdpClientEngine.sendScanCode(0x0007, 0x8000);
	}

	public void sendKey8(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0008, 0);
		else
			mRdpClientEngine.sendScanCode(0x0008, 0x8000);
	}

	public void sendKey9(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0009, 0);
		else
			mRdpClientEngine.sendScanCode(0x0009, 0x8000);
	}

	public void sendKey10(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000a, 0);
		else
			mRdpClientEngine.sendScanCode(0x000a, 0x8000);
	}

	public void sendKey11(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000b, 0);
		else
			mRdpClientEngine.sendScanCode(0x000b, 0x8000);
	}

	public void sendKey12(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000c, 0);
		else
			mRdpClientEngine.sendScanCode(0x000c, 0x8000);
	}

	public void sendKey13(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000d, 0);
		else
			mRdpClientEngine.sendScanCode(0x000d, 0x8000);
	}

	public void sendKey15(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000e, 0);
		else
			mRdpClientEngine.sendScanCode(0x000e, 0x8000);
	}

	public void sendKey16(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x000f, 0);
		else
			mRdpClientEngine.sendScanCode(0x000f, 0x8000);
	}

	public void sendKey17(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0010, 0);
		else
			mRdpClientEngine.sendScanCode(0x0010, 0x8000);
	}

	public void sendKey18(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0011, 0);
		else
			mRdpClientEngine.sendScanCode(0x0011, 0x8000);
	}

	public void sendKey19(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0012, 0);
		else
			mRdpClientEngine.sendScanCode(0x0012, 0x8000);
	}

	public void sendKey20(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0013, 0);
		else
			mRdpClientEngine.sendScanCode(0x0013, 0x8000);
	}

	public void sendKey21(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0014, 0);
		else
			mRdpClientEngine.sendScanCode(0x0014, 0x8000);
	}

	public void sendKey22(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0015, 0);
		else
			mRdpClientEngine.sendScanCode(0x0015, 0x8000);
	}

	public void sendKey23(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0016, 0);
		else
			mRdpClientEngine.sendScanCode(0x0016, 0x8000);
	}

	public void sendKey24(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0017, 0);
		else
			mRdpClientEngine.sendScanCode(0x0017, 0x8000);
	}

	public void sendKey25(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0018, 0);
		else
			mRdpClientEngine.sendScanCode(0x0018, 0x8000);
	}

	public void sendKey26(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0019, 0);
		else
			mRdpClientEngine.sendScanCode(0x0019, 0x8000);
	}

	public void sendKey27(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001a, 0);
		else
			mRdpClientEngine.sendScanCode(0x001a, 0x8000);
	}

	public void sendKey28(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001b, 0);
		else
			mRdpClientEngine.sendScanCode(0x001b, 0x8000);
	}

	public void sendKey29(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002B, 0);
		else
			mRdpClientEngine.sendScanCode(0x002B, 0x8000);
	}

	public void sendKey30(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003a, 0);
		else
			mRdpClientEngine.sendScanCode(0x003a, 0x8000);
	}

	public void sendKey31(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001e, 0);
		else
			mRdpClientEngine.sendScanCode(0x001e, 0x8000);
	}

	public void sendKey32(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001f, 0);
		else
			mRdpClientEngine.sendScanCode(0x001f, 0x8000);
	}

	public void sendKey33(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0020, 0);
		else
			mRdpClientEngine.sendScanCode(0x0020, 0x8000);
	}

	public void sendKey34(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0021, 0);
		else
			mRdpClientEngine.sendScanCode(0x0021, 0x8000);
	}

	public void sendKey35(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0022, 0);
		else
			mRdpClientEngine.sendScanCode(0x0022, 0x8000);
	}

	public void sendKey36(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0023, 0);
		else
			mRdpClientEngine.sendScanCode(0x0023, 0x8000);
	}

	public void sendKey37(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0024, 0);
		else
			mRdpClientEngine.sendScanCode(0x0024, 0x8000);
	}

	public void sendKey38(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0025, 0);
		else
			mRdpClientEngine.sendScanCode(0x0025, 0x8000);
	}

	public void sendKey39(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0026, 0);
		else
			mRdpClientEngine.sendScanCode(0x0026, 0x8000);
	}

	public void sendKey40(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0027, 0);
		else
			mRdpClientEngine.sendScanCode(0x0027, 0x8000);
	}

	public void sendKey41(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0028, 0);
		else
			mRdpClientEngine.sendScanCode(0x0028, 0x8000);
	}

	public void sendKey42(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002b, 0);
		else
			mRdpClientEngine.sendScanCode(0x002b, 0x8000);
	}

	public void sendKey43(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001c, 0);
		else
			mRdpClientEngine.sendScanCode(0x001c, 0x8000);
	}

	/**
	 * Left shift is reference counted so that overlapping presses, such as a held key plus a
	 * modifier requested through sendKey(keyCode, modifiers, down), send one down and one up.
	 * Worked example: press (0 to 1, sends 0x2a down), press again (1 to 2, sends nothing),
	 * release (2 to 1, sends nothing), release (1 to 0, sends 0x2a with 0x8000).
	 */
	public void sendKey44(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mLeftShiftIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x002a, 0);
			}
			mLeftShiftIsDownCounter++;
		}
		else
		{
			// The up code goes out only when this release is the last one outstanding, which is
			// tested before the decrement. Moving the decrement above the test would send the up
			// code one release too early.
			if (1 == mLeftShiftIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x002a, 0x8000);
			}
			mLeftShiftIsDownCounter--;
		}
	}

	public void sendKey45(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0056, 0);
		else
			mRdpClientEngine.sendScanCode(0x0056, 0x8000);
	}

	public void sendKey46(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002c, 0);
		else
			mRdpClientEngine.sendScanCode(0x002c, 0x8000);
	}

	public void sendKey47(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002d, 0);
		else
			mRdpClientEngine.sendScanCode(0x002d, 0x8000);
	}

	public void sendKey48(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002e, 0);
		else
			mRdpClientEngine.sendScanCode(0x002e, 0x8000);
	}

	public void sendKey49(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x002f, 0);
		else
			mRdpClientEngine.sendScanCode(0x002f, 0x8000);
	}

	public void sendKey50(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0030, 0);
		else
			mRdpClientEngine.sendScanCode(0x0030, 0x8000);
	}

	public void sendKey51(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0031, 0);
		else
			mRdpClientEngine.sendScanCode(0x0031, 0x8000);
	}

	public void sendKey52(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0032, 0);
		else
			mRdpClientEngine.sendScanCode(0x0032, 0x8000);
	}

	public void sendKey53(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0033, 0);
		else
			mRdpClientEngine.sendScanCode(0x0033, 0x8000);
	}

	public void sendKey54(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0034, 0);
		else
			mRdpClientEngine.sendScanCode(0x0034, 0x8000);
	}

	public void sendKey55(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0035, 0);
		else
			mRdpClientEngine.sendScanCode(0x0035, 0x8000);
	}

	public void sendKey56(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0073, 0);
		else
			mRdpClientEngine.sendScanCode(0x0073, 0x8000);
	}

	/**
	 * Right shift follows the same counting as left shift, on its own counter and with its own
	 * scan code 0x36.
	 */
	public void sendKey57(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mRightShiftIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0036, 0);
			}
			mRightShiftIsDownCounter++;
		}
		else
		{
			if (1 == mRightShiftIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0036, 0x8000);
			}
			mRightShiftIsDownCounter--;
		}
	}

	/**
	 * Left ctrl is counted the same way and sends 0x1d with flag 0. Right ctrl in sendKey64 sends
	 * the same scan code with the 0x0100 bit set.
	 */
	public void sendKey58(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mLeftCtrlIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x001d, 0);
			}
			mLeftCtrlIsDownCounter++;
		}
		else
		{
			if (1 == mLeftCtrlIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x001d, 0x8000);
			}
			mLeftCtrlIsDownCounter--;
		}
	}

	/**
	 * Left alt is counted the same way and sends 0x38 with no extra bit. sendKey62 sends the same
	 * scan code with 0x0100 for the right-hand alt.
	 */
	public void sendKey60(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mLeftAltIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0038, 0);
			}
			mLeftAltIsDownCounter++;
		}
		else
		{
			if (1 == mLeftAltIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0038, 0x8000);
			}
			mLeftAltIsDownCounter--;
		}
	}

	public void sendKey61(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0039, 0);
		else
			mRdpClientEngine.sendScanCode(0x0039, 0x8000);
	}

	/**
	 * The down flag 0x0100 and the up flag 0x8100 (release plus 0x0100) are all that separate this
	 * key from left alt, which shares scan code 0x38.
	 */
	public void sendKey62(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mRightAltIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0038, 0x0100);
			}
			mRightAltIsDownCounter++;
		}
		else
		{
			if (1 == mRightAltIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x0038, 0x8100);
			}
			mRightAltIsDownCounter--;
		}
	}

	/**
	 * Counted like the other modifiers. The 0x0100 bit is what separates this key from left ctrl,
	 * since both send 0x1d.
	 */
	public void sendKey64(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (0 == mRightCtrlIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x001d, 0x0100);
			}
			mRightCtrlIsDownCounter++;
		}
		else
		{
			if (1 == mRightCtrlIsDownCounter)
			{
				mRdpClientEngine.sendScanCode(0x001d, 0x8100);
			}
			mRightCtrlIsDownCounter--;
		}

	}

	// Fake shift sequence sent around the extended navigation keys depending on shift and num lock state
	private void note1PreSequence() throws IOException, RdplibException, InterruptedException
	{
		// Four cases, decided from the counters and mNumLockIsOn at this call. With num lock off,
		// each held shift gets a release code with 0x0100, left before right. With num lock on, a
		// held shift sends nothing. With no shift held and num lock on, 0x2a goes down with
		// 0x0100. With no shift held and num lock off, nothing is sent. The shift counters are
		// left unchanged.
		if (isLeftShiftDown() && isRightShiftDown())
		{
			if (!mNumLockIsOn)
			{
				mRdpClientEngine.sendScanCode(0x002a, 0x8100);
				mRdpClientEngine.sendScanCode(0x0036, 0x8100);
			}
		}
		else if (isLeftShiftDown())
		{
			if (!mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x002a, 0x8100);
		}
		else if (isRightShiftDown())
		{
			if (!mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x0036, 0x8100);
		}
		else
		{
			if (mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x002a, 0x0100);
		}
	}

	/**
	 * Undoes note1PreSequence after the key's up code. Released shifts are pressed again with
	 * 0x0100, and when both are held the order is reversed (right, then left). A 0x2a pressed with
	 * num lock on is released with 0x8100. The case is chosen from the state at this call, so if
	 * shift or num lock changed while the key was held, the post codes need not match the pre
	 * codes.
	 */
	private void note1PostSequence() throws IOException, RdplibException, InterruptedException
	{

		if (isLeftShiftDown() && isRightShiftDown())
		{
			if (!mNumLockIsOn)
			{
				mRdpClientEngine.sendScanCode(0x0036, 0x0100);
				mRdpClientEngine.sendScanCode(0x002a, 0x0100);
			}
		}
		else if (isLeftShiftDown())
		{
			if (!mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x002a, 0x0100);
		}
		else if (isRightShiftDown())
		{
			if (!mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x0036, 0x0100);
		}
		else
		{
			if (mNumLockIsOn)
				mRdpClientEngine.sendScanCode(0x002a, 0x8100);
		}
	}

	/**
	 * The navigation keys send the same scan codes as the keypad keys (compare sendKey99 with 0x52
	 * and flag 0), but with the 0x0100 bit and wrapped in note1 sequences. The order is fixed: pre
	 * sequence, then the key down; on release, the key up, then the post sequence. Example: left
	 * shift held, num lock off, press then release gives 0x2a/0x8100, 0x52/0x0100, 0x52/0x8100,
	 * 0x2a/0x0100.
	 */
	public void sendKey75(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0052, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0052, 0x8100);
			note1PostSequence();
		}
	}

	/**
	 * Follows the same wrapped pattern as sendKey75, using scan code 0x53. sendKey104 sends that
	 * scan code plain.
	 */
	public void sendKey76(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0053, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0053, 0x8100);
			note1PostSequence();
		}
	}

	/**
	 * Follows the same wrapped pattern with scan code 0x4b, which sendKey92 sends without 0x0100
	 * and without the shift sequence.
	 */
	public void sendKey79(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x004b, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x004b, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey80(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0047, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0047, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey81(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x004f, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x004f, 0x8100);
			note1PostSequence();
		}
	}

	/**
	 * Follows the same wrapped pattern with 0x48. The blank line before the brace has no effect.
	 */
	public void sendKey83(boolean down) throws IOException, RdplibException, InterruptedException

	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0048, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0048, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey84(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0050, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0050, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey85(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0049, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0049, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey86(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x0051, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0051, 0x8100);
			note1PostSequence();
		}
	}

	public void sendKey89(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			note1PreSequence();
			mRdpClientEngine.sendScanCode(0x004d, 0x0100);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x004d, 0x8100);
			note1PostSequence();
		}
	}

	/**
	 * The press code is always sent, but only a non-repeated press flips mNumLockIsOn, so
	 * auto-repeat events from one held key do not toggle the state back and forth. Example: a down
	 * with repeated false turns it on, two more downs with repeated true leave it on, and the next
	 * down with repeated false turns it off. Releases never change it.
	 */
	public void sendKey90(boolean down, boolean repeated) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			mRdpClientEngine.sendScanCode(0x0045, 0);
			if (!repeated)
			{
				mNumLockIsOn = !mNumLockIsOn;
			}
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0045, 0x8000);
		}
	}

	/**
	 * The keypad keys send bare scan codes with flag 0 and read no shift or num lock state. This
	 * is the difference between them and the wrapped navigation methods that share their codes.
	 */
	public void sendKey91(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0047, 0);
		else
			mRdpClientEngine.sendScanCode(0x0047, 0x8000);
	}

	public void sendKey92(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004b, 0);
		else
			mRdpClientEngine.sendScanCode(0x004b, 0x8000);
	}

	public void sendKey93(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004f, 0);
		else
			mRdpClientEngine.sendScanCode(0x004f, 0x8000);
	}

	/**
	 * Uses the same shift handling as note1PreSequence and note1PostSequence but ignores num lock.
	 * Each held shift is released with 0x8100 before 0x35/0x0100 goes down, then pressed again
	 * with 0x0100 after 0x35/0x8100 goes up. With no shift held, only the key's own two codes are
	 * sent. sendKey55 sends 0x35 without the 0x0100 bit.
	 */
	public void sendKey95(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (isLeftShiftDown() && isRightShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x002a, 0x8100);
				mRdpClientEngine.sendScanCode(0x0036, 0x8100);
			}
			else if (isLeftShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x002a, 0x8100);
			}
			else if (isRightShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x0036, 0x8100);
			}

			mRdpClientEngine.sendScanCode(0x0035, 0x0100);

		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0035, 0x8100);

			// When both shifts are held, they are pressed again in reverse of the release order
			// above, right shift first.
			if (isLeftShiftDown() && isRightShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x0036, 0x0100);
				mRdpClientEngine.sendScanCode(0x002a, 0x0100);
			}
			else if (isLeftShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x002a, 0x0100);
			}
			else if (isRightShiftDown())
			{
				mRdpClientEngine.sendScanCode(0x0036, 0x0100);
			}

		}
	}

	public void sendKey96(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0048, 0);
		else
			mRdpClientEngine.sendScanCode(0x0048, 0x8000);
	}

	public void sendKey97(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004c, 0);
		else
			mRdpClientEngine.sendScanCode(0x004c, 0x8000);
	}

	public void sendKey98(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0050, 0);
		else
			mRdpClientEngine.sendScanCode(0x0050, 0x8000);
	}

	public void sendKey99(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0052, 0);
		else
			mRdpClientEngine.sendScanCode(0x0052, 0x8000);
	}

	public void sendKey100(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0037, 0);
		else
			mRdpClientEngine.sendScanCode(0x0037, 0x8000);
	}

	public void sendKey101(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0049, 0);
		else
			mRdpClientEngine.sendScanCode(0x0049, 0x8000);
	}

	public void sendKey102(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004d, 0);
		else
			mRdpClientEngine.sendScanCode(0x004d, 0x8000);
	}

	public void sendKey103(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0051, 0);
		else
			mRdpClientEngine.sendScanCode(0x0051, 0x8000);
	}

	public void sendKey104(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0053, 0);
		else
			mRdpClientEngine.sendScanCode(0x0053, 0x8000);
	}

	public void sendKey105(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004a, 0);
		else
			mRdpClientEngine.sendScanCode(0x004a, 0x8000);
	}

	public void sendKey106(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x004e, 0);
		else
			mRdpClientEngine.sendScanCode(0x004e, 0x8000);
	}

	public void sendKey107(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x007e, 0);
		else
			mRdpClientEngine.sendScanCode(0x007e, 0x8000);
	}

	/**
	 * This key shares scan code 0x1c with sendKey43 and differs only by the 0x0100 bit on press
	 * and release.
	 */
	public void sendKey108(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x001c, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x001c, 0x8100);
	}

	public void sendKey110(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0001, 0);
		else
			mRdpClientEngine.sendScanCode(0x0001, 0x8000);
	}

	public void sendKey112(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003b, 0);
		else
			mRdpClientEngine.sendScanCode(0x003b, 0x8000);
	}

	public void sendKey113(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003c, 0);
		else
			mRdpClientEngine.sendScanCode(0x003c, 0x8000);
	}

	public void sendKey114(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003d, 0);
		else
			mRdpClientEngine.sendScanCode(0x003d, 0x8000);
	}

	public void sendKey115(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003e, 0);
		else
			mRdpClientEngine.sendScanCode(0x003e, 0x8000);
	}

	public void sendKey116(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x003f, 0);
		else
			mRdpClientEngine.sendScanCode(0x003f, 0x8000);
	}

	public void sendKey117(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0040, 0);
		else
			mRdpClientEngine.sendScanCode(0x0040, 0x8000);
	}

	public void sendKey118(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0041, 0);
		else
			mRdpClientEngine.sendScanCode(0x0041, 0x8000);
	}

	public void sendKey119(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0042, 0);
		else
			mRdpClientEngine.sendScanCode(0x0042, 0x8000);
	}

	public void sendKey120(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0043, 0);
		else
			mRdpClientEngine.sendScanCode(0x0043, 0x8000);
	}

	public void sendKey121(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0044, 0);
		else
			mRdpClientEngine.sendScanCode(0x0044, 0x8000);
	}

	public void sendKey122(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0057, 0);
		else
			mRdpClientEngine.sendScanCode(0x0057, 0x8000);
	}

	public void sendKey123(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0058, 0);
		else
			mRdpClientEngine.sendScanCode(0x0058, 0x8000);
	}

	/**
	 * The codes depend on the modifier counters at the moment of the call. Ctrl and shift together
	 * give only 0x37/0x0100. Ctrl with alt, or alt alone, gives only 0x54/0x0100. Otherwise the
	 * method sends 0x2a/0x0100 and then 0x37/0x0100. Ctrl is checked first, so ctrl, shift and alt
	 * together take the ctrl-and-shift path.
	 */
	public void sendKey124(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if (isLeftCtrlDown() || isRightCtrlDown())
			{
				if (isLeftShiftDown() || isRightShiftDown())
				{
					mRdpClientEngine.sendScanCode(0x0037, 0x0100); // PRT SC with ctrl and shift

				}
				else
				{
					if (isLeftAltDown() || isRightAltDown())
					{
						mRdpClientEngine.sendScanCode(0x0054, 0x0100); // PRT SC with ctrl and alt
					}
					else
					{
						mRdpClientEngine.sendScanCode(0x002a, 0x0100);
						mRdpClientEngine.sendScanCode(0x0037, 0x0100); // PRT SC with ctrl
					}
				}

			}
			else
			{
				if (isLeftAltDown() || isRightAltDown())
				{
					mRdpClientEngine.sendScanCode(0x0054, 0x0100); // PRT SC with alt
				}
				else
				{
					mRdpClientEngine.sendScanCode(0x002a, 0x0100);
					mRdpClientEngine.sendScanCode(0x0037, 0x0100); // PRT SC
				}

			}
		}
		else
		{
			// The release side re-checks the counters instead of remembering which path the press
			// took. For the two-code cases it sends them in reverse order, 0x37 up before 0x2a up.
			// If a modifier changed while this key was held, the release can take a different
			// branch from the press.
			if (isLeftCtrlDown() || isRightCtrlDown())
			{
				if (isLeftShiftDown() || isRightShiftDown())
				{
					mRdpClientEngine.sendScanCode(0x0037, 0x8100); // PRT SC with ctrl and shift

				}
				else
				{
					if (isLeftAltDown() || isRightAltDown())
					{
						mRdpClientEngine.sendScanCode(0x0054, 0x8100); // PRT SC with ctrl and alt
					}
					else
					{
						mRdpClientEngine.sendScanCode(0x0037, 0x8100); // PRT SC with ctrl
						mRdpClientEngine.sendScanCode(0x002a, 0x8100);
					}
				}

			}
			else
			{
				if (isLeftAltDown() || isRightAltDown())
				{
					mRdpClientEngine.sendScanCode(0x0054, 0x8100); // PRT SC with alt
				}
				else
				{
					mRdpClientEngine.sendScanCode(0x0037, 0x8100); // PRT SC
					mRdpClientEngine.sendScanCode(0x002a, 0x8100);
				}

			}

		}
	}

	/**
	 * Scan code 0x46 with flag 0. sendKey126 sends the same scan code with the 0x0100 bit when
	 * ctrl is held.
	 */
	public void sendKey125(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0046, 0);
		else
			mRdpClientEngine.sendScanCode(0x0046, 0x8000);
	}

	/**
	 * Takes no down argument and emits a whole press-and-release in one call. Without ctrl, the
	 * order is 0x1d with 0x0200, 0x45 down, 0x1d with 0x8200, 0x45 up. With either ctrl counter
	 * above 0, it sends 0x46 down and up with 0x0100. No counters change, and the held ctrl itself
	 * is not released.
	 */
	public void sendKey126() throws IOException, RdplibException, InterruptedException
	{
		// Sends a full press and release: the Pause sequence without ctrl, the Break sequence with ctrl
		if (!isLeftCtrlDown() && !isRightCtrlDown())
		{
			mRdpClientEngine.sendScanCode(0x001d, 0x0200);
			mRdpClientEngine.sendScanCode(0x0045, 0);

			mRdpClientEngine.sendScanCode(0x001d, 0x8200);
			mRdpClientEngine.sendScanCode(0x0045, 0x8000);
		}
		else
		{
			mRdpClientEngine.sendScanCode(0x0046, 0x0100);
			mRdpClientEngine.sendScanCode(0x0046, 0x8100);
		}

	}

	/**
	 * These keys have no unflagged twin in this class but are still sent with the 0x0100 bit, as
	 * 0x0100 on press and 0x8100 on release.
	 */
	public void sendKeyLeftWin(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x005b, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x005b, 0x8100);
	}

	public void sendKeyRightWin(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x005c, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x005c, 0x8100);
	}

	public void sendKeyApplication(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x005d, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x005d, 0x8100);
	}

	/**
	 * Follows the same 0x0100 / 0x8100 pattern as the Windows and application keys, with scan
	 * codes 0x5e, 0x5f and 0x63.
	 */
	public void sendKeyAcpiPower(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x005e, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x005e, 0x8100);
	}

	public void sendKeyAcpiSleep(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x005f, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x005f, 0x8100);
	}

	public void sendKeyAcpiWake(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0063, 0x0100);
		else
			mRdpClientEngine.sendScanCode(0x0063, 0x8100);
	}

	/**
	 * The remaining layout keys go back to the plain pattern, with flag 0 on press and 0x8000 on
	 * release.
	 */
	public void sendKeyDbeKatakana(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0070, 0);
		else
			mRdpClientEngine.sendScanCode(0x0070, 0x8000);
	}

	public void sendKeyDbeSBCSCHAR(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0077, 0);
		else
			mRdpClientEngine.sendScanCode(0x0077, 0x8000);
	}

	public void sendKeyConvert(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x0079, 0);
		else
			mRdpClientEngine.sendScanCode(0x0079, 0x8000);
	}

	public void sendKeyNonConvert(boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
			mRdpClientEngine.sendScanCode(0x007b, 0);
		else
			mRdpClientEngine.sendScanCode(0x007b, 0x8000);
	}

	/**
	 * On a press, requested modifiers go down through their counted methods in a fixed order (left
	 * shift, right shift, left ctrl, right ctrl, left alt, right alt). The key is then pressed,
	 * and the modifiers are released in that same order. On a release, only the key's up code is
	 * sent and the modifiers argument is ignored. Example: L_SHIFT_MODIFIER | L_CTRL_MODIFIER with
	 * KEY_31 down gives 0x2a down, 0x1d down, 0x1e down, 0x2a up, 0x1d up when no modifier was
	 * already held.
	 */
	public void sendKey(int keyCode, int modifiers, boolean down) throws IOException, RdplibException, InterruptedException
	{
		if (down)
		{
			if ((modifiers & L_SHIFT_MODIFIER) != 0)
			{
				sendKey44(true);
			}
			if ((modifiers & R_SHIFT_MODIFIER) != 0)
			{
				sendKey57(true);
			}
			if ((modifiers & L_CTRL_MODIFIER) != 0)
			{
				sendKey58(true);
			}
			if ((modifiers & R_CTRL_MODIFIER) != 0)
			{
				sendKey64(true);
			}
			if ((modifiers & L_ALT_MODIFIER) != 0)
			{
				sendKey60(true);
			}
			if ((modifiers & R_ALT_MODIFIER) != 0)
			{
				sendKey62(true);
			}

		}

		// Key numbers with no case in the dispatcher send nothing here, but any requested
		// modifiers are still pressed and released around the call.
		sendKey(keyCode, down);

		// Modifiers are released right after the key's down code instead of waiting for its
		// release. If the user already holds one of them, its counter only drops back to the held
		// count, so no up code is sent and the server still sees it down.
		if (down)
		{
			if ((modifiers & L_SHIFT_MODIFIER) != 0)
			{
				sendKey44(false);
			}
			if ((modifiers & R_SHIFT_MODIFIER) != 0)
			{
				sendKey57(false);
			}
			if ((modifiers & L_CTRL_MODIFIER) != 0)
			{
				sendKey58(false);
			}
			if ((modifiers & R_CTRL_MODIFIER) != 0)
			{
				sendKey64(false);
			}
			if ((modifiers & L_ALT_MODIFIER) != 0)
			{
				sendKey60(false);
			}
			if ((modifiers & R_ALT_MODIFIER) != 0)
			{
				sendKey62(false);
			}

		}

	}

	/**
	 * Maps a KEY_ number to the sendKeyN method with the same N. It covers only the constants
	 * declared above, so navigation, keypad, function, modifier and other named keys must be sent
	 * through their own methods.
	 */
	void sendKey(int keyCode, boolean down) throws IOException, RdplibException, InterruptedException
	{
		switch (keyCode)
		{
			case KEY_1:
				sendKey1(down);
				break;
			case KEY_2:
				sendKey2(down);
				break;
			case KEY_3:
				sendKey3(down);
				break;
			case KEY_4:
				sendKey4(down);
				break;
			case KEY_5:
				sendKey5(down);
				break;
			case KEY_6:
				sendKey6(down);
				break;
			case KEY_7:
				sendKey7(down);
				break;
			case KEY_8:
				sendKey8(down);
				break;
			case KEY_9:
				sendKey9(down);
				break;
			case KEY_10:
				sendKey10(down);
				break;
			case KEY_11:
				sendKey11(down);
				break;
			case KEY_12:
				sendKey12(down);
				break;
			case KEY_13:
				sendKey13(down);
				break;
			case KEY_16:
				sendKey16(down);
				break;
			case KEY_17:
				sendKey17(down);
				break;
			case KEY_18:
				sendKey18(down);
				break;
			case KEY_19:
				sendKey19(down);
				break;
			case KEY_20:
				sendKey20(down);
				break;
			case KEY_21:
				sendKey21(down);
				break;
			case KEY_22:
				sendKey22(down);
				break;
			case KEY_23:
				sendKey23(down);
				break;
			case KEY_24:
				sendKey24(down);
				break;
			case KEY_25:
				sendKey25(down);
				break;
			case KEY_26:
				sendKey26(down);
				break;
			case KEY_27:
				sendKey27(down);
				break;
			case KEY_28:
				sendKey28(down);
				break;
			case KEY_29:
				sendKey29(down);
				break;

			case KEY_31:
				sendKey31(down);
				break;
			case KEY_32:
				sendKey32(down);
				break;
			case KEY_33:
				sendKey33(down);
				break;
			case KEY_34:
				sendKey34(down);
				break;
			case KEY_35:
				sendKey35(down);
				break;
			case KEY_36:
				sendKey36(down);
				break;
			case KEY_37:
				sendKey37(down);
				break;
			case KEY_38:
				sendKey38(down);
				break;
			case KEY_39:
				sendKey39(down);
				break;
			case KEY_40:
				sendKey40(down);
				break;
			case KEY_41:
				sendKey41(down);
				break;
			case KEY_42:
				sendKey42(down);
				break;
			case KEY_45:
				sendKey45(down);
				break;
			case KEY_46:
				sendKey46(down);
				break;
			case KEY_47:
				sendKey47(down);
				break;
			case KEY_48:
				sendKey48(down);
				break;
			case KEY_49:
				sendKey49(down);
				break;
			case KEY_50:
				sendKey50(down);
				break;
			case KEY_51:
				sendKey51(down);
				break;
			case KEY_52:
				sendKey52(down);
				break;
			case KEY_53:
				sendKey53(down);
				break;
			case KEY_54:
				sendKey54(down);
				break;
			case KEY_55:
				sendKey55(down);
				break;
			case KEY_61:
				sendKey61(down);
				break;

			// Any other value, including 0 and numbers with no constant such as 14 or 30, is
			// dropped silently with no exception.
			default:
				break;
		}
	}

	public void sendUnicode(int unicodeCode) throws IOException, RdplibException, InterruptedException
	{
		// Bypasses scan codes and the modifier counters, so the held-modifier state is not
		// consulted or changed.
		mRdpClientEngine.sendUnicode(unicodeCode);
	}

	/**
	 * Each query treats a counter above 0 as held. A counter driven below 0 by unmatched releases
	 * therefore reads as not held.
	 */
	boolean isLeftShiftDown()
	{
		return (mLeftShiftIsDownCounter > 0);
	}

	boolean isRightShiftDown()
	{
		return (mRightShiftIsDownCounter > 0);
	}

	boolean isLeftCtrlDown()
	{
		return (mLeftCtrlIsDownCounter > 0);
	}

	boolean isRightCtrlDown()
	{
		return (mRightCtrlIsDownCounter > 0);
	}

	boolean isLeftAltDown()
	{
		return (mLeftAltIsDownCounter > 0);
	}

	boolean isRightAltDown()
	{
		return (mRightAltIsDownCounter > 0);
	}
}
