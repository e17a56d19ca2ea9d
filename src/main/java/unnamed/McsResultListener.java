package unnamed;

import com.fenreto.android.rdpclient.MainActivity;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.mcs.McsLayer;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

/**
 * {@link P2pProvider.Listener} that stores the code and message of a reported state
 * and notifies waiters on the given lock.
 */
public final class McsResultListener implements P2pProvider.Listener {
    private MainActivity.P2pConnectTask listener;
    private Object lock;
    private int[] resultCodes;
    private String[] resultMessages;
	
    /**
     * Only the four-argument constructor sets the lock and the arrays that onStateChanged2 needs.
     */
    public McsResultListener() {}
    
    /**
     * @param listener the owning task
     * @param lock the lock to write the results while synchronized on
     * @param resultCodes a single-element array receiving the state's code
     * @param resultMessages a single-element array receiving the state's message
     */
    public McsResultListener(MainActivity.P2pConnectTask listener, Object lock, int[] resultCodes, String[] resultMessages) {
        this.listener = listener;
        this.lock = lock;
        this.resultCodes = resultCodes;
        this.resultMessages = resultMessages;
    }
    
    /**
     * Server arrival, update and departure are ignored; only state changes are recorded.
     */
    @Override
    public final void onServerArrived() {}

    @Override
    public final void onServerUpdated() {}

    @Override
    public final void onServerDeparted() {}

    @Override
    public final void onStateChanged2(P2pProvider.ConnectionState state) {
        // Code and message are written under lock before notifyAll, so a woken waiter reads a
        // matching pair. A later state overwrites an earlier one.
        synchronized(lock) {
            resultCodes[0] = state.code;
            resultMessages[0] = state.message;
            lock.notifyAll();
        }
    }

    /**
     * Reads a result code and throws if it is not zero.
     * @param buffer the buffer to read from
     * @param index the index to start at        
     * @return the index past the result code
     * @throws RdplibException if the result code is not zero
     */
    public static int readResultCode(ReceivingBuffer buffer, int index) throws RdplibException {
        int x = index;
        x = new BerCodec().readTag(buffer, x, 10); // 10: BER ENUMERATED
        // The value is read as one unsigned byte. 0 is success, 1 to 15 are looked up in
        // McsLayer.resultCodeNames, and 16 or more are reported by number.
        int code = buffer.buffer.get(x++) & 0xff;
        if (0 != code) {
            if (code >= 16) {
                throw new RdplibException("T.125: Unexpected error code:" + code);
            }
            throw new RdplibException(McsLayer.resultCodeNames[code]);
        }
        return x;
    }
}
