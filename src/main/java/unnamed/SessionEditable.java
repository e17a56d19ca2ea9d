/*
 * An Editable that keeps no text and turns typed input into key codes for the session view's
 * keyboard. Every query reports an empty buffer: length is 0, charAt is '\0', span positions are
 * 0, and spans, filters and sub-sequences are null. Every edit method does nothing and returns
 * null. Only the two-argument insert acts, so input that arrives through append, replace or the
 * four-argument insert sends nothing to the session.
 */
package unnamed;

import android.text.Editable;
import android.text.InputFilter;

import com.fenreto.android.rdpclient.SessionView;

public final class SessionEditable implements Editable {
    
    /**
     * Supplies the keyboard that insert forwards to; it is read on each call, so a keyboard
     * attached later is picked up.
     */
    private SessionView view;
    
    public SessionEditable(final SessionView view) {
        super();
        this.view = view;
    }
    
    @Override
    public final char charAt(final int n) {
        return '\0';
    }
    
    @Override
    public final void clear() {
    }
    
    @Override
    public final void clearSpans() {
    }
    
    @Override
    public final void getChars(final int n, final int n2, final char[] array, final int n3) {
    }
    
    @Override
    public final InputFilter[] getFilters() {
        return null;
    }
    
    @Override
    public final int getSpanEnd(final Object o) {
        return 0;
    }
    
    @Override
    public final int getSpanFlags(final Object o) {
        return 0;
    }
    
    @Override
    public final int getSpanStart(final Object o) {
        return 0;
    }
    
    @Override
    public final <T> T[] getSpans(final int n, final int n2, final Class<T> clazz) {
        return null;
    }
    
    @Override
    public final int length() {
        return 0;
    }
    
    @Override
    public final int nextSpanTransition(final int n, final int n2, final Class clazz) {
        return 0;
    }
    
    @Override
    public final CharSequence subSequence(final int n, final int n2) {
        return null;
    }
    
    @Override
    public final void removeSpan(final Object o) {
    }
    
    @Override
    public final void setFilters(final InputFilter[] array) {
    }
    
    @Override
    public final void setSpan(final Object o, final int n, final int n2, final int n3) {
    }
    
    @Override
    public final Editable append(final char c) {
        return null;
    }
    
    @Override
    public final Editable append(final CharSequence charSequence) {
        return null;
    }
    
    @Override
    public final Editable append(final CharSequence charSequence, final int n, final int n2) {
        return null;
    }
    
    @Override
    public final Editable delete(final int n, final int n2) {
        return null;
    }
    
    // Only the first inserted character is forwarded to the session keyboard.
    @Override
    public final Editable insert(final int n, final CharSequence charSequence) {
        // The insert position is ignored; an empty sequence sends nothing, and with no keyboard
        // attached the character is dropped.
        if (charSequence.length() > 0) {
            try {
                if (null != this.view.keyboard) {
                    this.view.keyboard.sendKeyCode(charSequence.charAt(0));
                }
            }
            catch (Exception ex) {
                // A failure while sending is only printed, so the caller still gets null and sees
                // no error.
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    public final Editable insert(final int n, final CharSequence charSequence, final int n2, final int n3) {
        return null;
    }
    
    @Override
    public final Editable replace(final int n, final int n2, final CharSequence charSequence) {
        return null;
    }
    
    @Override
    public final Editable replace(final int n, final int n2, final CharSequence charSequence, final int n3, final int n4) {
        return null;
    }
}
