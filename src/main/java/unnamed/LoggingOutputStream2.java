/*
 * Output stream that collects bytes only while App.DEBUG is on, and flush then empties the
 * collected buffer; with debugging off, both calls do nothing.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;

public final class LoggingOutputStream2 extends LoggingOutputStream {
    
    public LoggingOutputStream2(final String str) {
        super(str);
    }
    
    @Override
    public final void write(final int n) {
        if (App.DEBUG) {
            this.buffer.write(n);
        }
    }
    
    @Override
    public final void flush() {
        if (App.DEBUG) {
            this.buffer.toByteArray();
            this.buffer.reset();
        }
    }
}
