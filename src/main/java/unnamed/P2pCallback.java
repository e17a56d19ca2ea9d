/*
 * Hands P2pProvider state changes to a thread waiting on a shared lock: each change stores the
 * code and message in slot 0 of the shared arrays and wakes every waiter, while server arrival,
 * update and departure events are ignored.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.P2pProvider;

final class P2pCallback implements P2pProvider.Listener {
    private EzConnectFragment.ConnectTask listener;
    private Object lock;
    private int[] resultCodes;
    private String[] resultMessages;

    P2pCallback(EzConnectFragment.ConnectTask connectTask, Object lockObject, int[] resultCodesArray, String[] resultArray) {
        listener = connectTask;
        lock = lockObject;
        resultCodes = resultCodesArray;
        resultMessages = resultArray;
    }

    @Override
    public final void onServerArrived() {

    }

    @Override
    public final void onServerUpdated() {

    }

    @Override
    public final void onServerDeparted() {

    }

    @Override
    public final void onStateChanged2(P2pProvider.ConnectionState state) {
        synchronized (lock) {
            // Both slots are written under the lock, so a waiter sees a matching pair; a later
            // change overwrites an earlier one.
            resultCodes[0] = state.code;
            resultMessages[0] = state.message;
            lock.notifyAll();
        }
    }
}
