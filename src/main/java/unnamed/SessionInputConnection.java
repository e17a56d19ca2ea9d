/*
 * Connects the input method to the remote session's keyboard. Committed text, and composing text
 * when the view allows it, goes out one UTF-16 code unit at a time as key codes. Deletions become
 * repeated backspace codes, the editor's null action becomes a line feed, and a key-down event is
 * sent as a press followed by a release. Each path checks the view's keyboard for null on every
 * send and prints caught failures instead of passing them on. The remaining overrides only defer
 * to the base connection.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.fenreto.android.rdpclient.SessionView;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * Forwards text and key events from the input method to the session keyboard.
 */
public final class SessionInputConnection extends BaseInputConnection
{
	/**
	 * Sent through sendKeyCode as character values, in the same way as the characters of committed
	 * text.
	 */
	private static final int CHAR_BACKSPACE = 8;
	private static final int CHAR_LINE_FEED = 10;

	/**
	 * View whose keyboard receives all input; it may differ from the view handed to the base
	 * class.
	 */
	private SessionView view;

	public SessionInputConnection( SessionView targetView, SessionView gives_focus_to )
	{
		// Passing false makes the base class act as a non-full editor, keeping its own internal
		// editable rather than a real text field.
		super( gives_focus_to, false );
		view = targetView;
	}

	@Override
	public boolean beginBatchEdit()
	{
		return super.beginBatchEdit();
	}

	@Override
	public boolean clearMetaKeyStates(int states)
	{
		return super.clearMetaKeyStates( states );
	}

	@Override
	public boolean commitCompletion(CompletionInfo text)
	{
		return super.commitCompletion( text );
	}

	@Override
	public boolean endBatchEdit()
	{
		return super.endBatchEdit();
	}

	@Override
	public boolean finishComposingText()
	{
		return super.finishComposingText();
	}

	@Override
	public int getCursorCapsMode(int reqModes)
	{
		return super.getCursorCapsMode( reqModes );
	}

	@Override
	public Editable getEditable()
	{
		return super.getEditable();
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
	{
		return super.getExtractedText( request, flags );
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags)
	{
		return super.getTextAfterCursor( n, flags );
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags)
	{
		return super.getTextBeforeCursor( n, flags );
	}

	@Override
	public boolean performContextMenuAction(int id)
	{
		return super.performContextMenuAction( id );
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data)
	{
		return super.performPrivateCommand( action, data );
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled)
	{
		return super.reportFullscreenMode( enabled );
	}

	@Override
	public boolean setSelection(int start, int end)
	{
		return super.setSelection( start, end );
	}

	@Override
	public boolean setComposingText( CharSequence text, int newCursorPosition )
	{
		// Each forwarded call sends the whole composing text it is given, and true is returned
		// either way, so the input method always sees success.
		if( SessionView.getProcessSetComposingText( view ) )
			sendText( text );

		return true;
	}

	@Override
	public boolean commitText( CharSequence text, int newCursorPosition )
	{
		// The cursor position argument is ignored, because text only travels to the session as key
		// codes.
		sendText( text );

		return true;
	}

	@Override
	public boolean deleteSurroundingText( int leftLength, int rightLength )
	{
		try
		{
			// Only leftLength is used; three characters to the left send three backspace codes,
			// and an exception stops the remaining ones.
			for( int i = 0; i < leftLength; i++ )
			{
				if( null != view.keyboard )
					view.keyboard.sendKeyCode( CHAR_BACKSPACE );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean performEditorAction( int editorAction )
	{
		// Only the null action becomes a line feed; any other action returns false to the input
		// method, and nothing is sent.
		if( editorAction == EditorInfo.IME_NULL )
		{
			if( null != view.keyboard )
			{
				try
				{
					view.keyboard.sendKeyCode( CHAR_LINE_FEED );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event)
	{
		try
		{
			// Only key-down events are acted on, since each one already sends both press and
			// release; up events are dropped but still reported as handled.
			if( event.getAction() == KeyEvent.ACTION_DOWN )
			{
				int ucs2 = event.getUnicodeChar();
				int virtualKey = event.getKeyCode();
				int flags = event.getFlags();
				int repeatCount = event.getRepeatCount();
				// The device comes from a reflection helper, and without a device the key map is
				// null.
				Object physDevice = KeyEventReflection.getDevice( event );
				KeyCharacterMap keyMap = ( physDevice != null ? InputDeviceCompat.getKeyCharacterMap( physDevice ) : null );

				if( null != view.keyboard )
				{
					// The same key data is dispatched twice, with true for the press and then
					// false for the release.
					view.keyboard.dispatchKeyEvent( virtualKey, event.getScanCode(), ucs2, true, flags, repeatCount, keyMap, physDevice );
					view.keyboard.dispatchKeyEvent( virtualKey, event.getScanCode(), ucs2, false, flags, repeatCount, keyMap, physDevice );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return true;
	}

	private void sendText( CharSequence text )
	{
		// A surrogate pair goes out as two separate codes, and because the try sits inside the
		// loop, a failed character does not stop the ones after it.
		for( int i = 0, length = text.length(); i < length; i++ )
		{
			if( null != view.keyboard )
			{
				try
				{
					int c = text.charAt( i );
					view.keyboard.sendKeyCode( c );
				}
				catch( RdplibException e )
				{
					e.printStackTrace();
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
}
