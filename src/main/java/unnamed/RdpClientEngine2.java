/*
 * Abstract session engine that runs connection and security negotiation on a ProtocolThread and
 * turns any failure into a task posted to the session activity. startProtocolThread waits for a
 * previous thread to end, clears the pending exception, and then starts a new thread. That thread
 * calls connectSocket, then negotiateSecurity, sends each caught failure type to a matching report
 * method, and then calls onProtocolFinished. Other threads hand failures in through
 * reportException, which stores the exception under exceptionLock and interrupts the protocol
 * thread. The interrupt handlers then collect the stored exception through reportPendingError.
 * scrollViewport separately recomputes the viewport's scale and scroll for a new content size.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.ClosedByInterruptException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;
import javax.security.cert.CertificateException;

public abstract class RdpClientEngine2 {
    /**
     * Most recent exception from any thread, guarded by exceptionLock; takeException reads and
     * clears it.
     */
    Exception lastException;
    public ProtocolThread thread = null;
    /**
     * Serializes startProtocolThread, so the join, reset and start happen as one step.
     */
    private Object threadLock = new Object();
    /**
     * Set true when a thread is started; nothing in this class resets it.
     */
    public boolean running = false;
    public boolean ready = false;
    private final Object exceptionLock = new Object();
    /**
     * Must be assigned before scrollViewport runs, since that method dereferences it directly.
     */
    public ViewportController viewport = null;
    public NetworkAddress[] addresses;
    public final SessionActivity activity;
    public final CursorBounds eventHandler;

    public abstract void setUp();

    public abstract void disconnect();

    public abstract boolean isActive();

    public abstract void negotiateSecurity() throws RdplibException, IOException, InterruptedException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, CertificateException;

    public abstract void setServerName(String str);

    public abstract void connectSocket() throws RdplibException, IOException, InterruptedException;

    public abstract boolean isTerminated();

    public abstract boolean isEncrypted();

    public abstract CertificateManager.CertificateError getCertificateError();

    public abstract void cleanup();

    public abstract void sendMouseEvent(Point point) throws RdplibException, InterruptedException;

    public abstract void sendKeyCode(int i) throws RdplibException, InterruptedException;

    public abstract void sendText(String str);

    public abstract void setCompression(boolean z) throws RdplibException, InterruptedException;

    public abstract void setCursorVisible(boolean z) throws RdplibException, InterruptedException;

    public abstract void setNetworkEnabled(boolean z) throws RdplibException, InterruptedException;

    public abstract void login(String domain, String userName, String password);

    public abstract void onProtocolFinished();

    public RdpClientEngine2(NetworkAddress[] addresses, SessionActivity activity) {
        this.addresses = addresses;
        this.activity = activity;
        this.eventHandler = new CursorBounds(this);
    }

    public void scrollViewport(int contentWidth, int contentHeight) {
        ViewportController vc = this.viewport;
        // Takes the viewport lock and then the scrollRect lock; other code taking both locks needs
        // the same order to avoid a deadlock.
        synchronized (vc.viewport) {
            synchronized (vc.scrollRect) {
                vc.contentWidth = contentWidth;
                vc.contentHeight = contentHeight;
                // Scale and centered scroll are recomputed for the new size first, and the cursor
                // adjustment below starts from that centered position.
                vc.updateScale();
                vc.centerScroll();
                int left = vc.scrollRect.left;
                int top = vc.scrollRect.top;
                CursorBounds cursorBounds = vc.host.eventHandler;
                Point cursorPos = cursorBounds.getPosition();
                // keep the cursor out of the outer quarter of the visible area
                IntRect intRect = vc.scrollRect;
                // The margin is a quarter of the visible width. A scroll rectangle from 0 to 800
                // gives a margin of 200, so a cursor at x 150 moves left to -50. A cursor at x 700
                // gives 700 + 200 - 800 = 100.
                int h = (intRect.right - intRect.left) >> 2;
                if (cursorPos.x < vc.scrollRect.left + h) {
                    left = cursorPos.x - h;
                } else {
                    if (cursorPos.x > vc.scrollRect.right - h) {
                        left = (cursorPos.x + h) - (vc.scrollRect.right - vc.scrollRect.left);
                    }
                }
                intRect = vc.scrollRect;
                int v = (intRect.bottom - intRect.top) >> 2;
                if (cursorPos.y < vc.scrollRect.top + v) {
                    top = cursorPos.y - v;
                } else {
                    if (cursorPos.y > vc.scrollRect.bottom - v) {
                        top = (cursorPos.y + v) - (vc.scrollRect.bottom - vc.scrollRect.top);
                    }
                }
                // The move can produce offsets outside the content, like the -50 above, so
                // clampOffset runs afterwards; pendingUpdate then marks the change.
                vc.scrollRect.moveTo(left, top);
                vc.clampOffset();
                vc.pendingUpdate = true;
            }
        }
    }

    public final void startProtocolThread() {
        synchronized (this.threadLock) {
            // The condition reduces to thread != null. The old thread is joined, retrying after
            // each interrupt, so a new thread starts only after the previous one has ended.
            if (!(this.thread == null || this.thread == null)) {
                int retry = 1;
                while (retry != 0) {
                    try {
                        this.thread.join();
                        retry = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clears anything left from an earlier run before the new thread can receive reports.
            synchronized (this.exceptionLock) {
                this.lastException = null;
            }
            RdpClientEngine2 rdpEngine2 = this;
            // The thread holds the engine only through a WeakReference.
            this.thread = new ProtocolThread(rdpEngine2);
            this.thread.start();
            this.running = true;
        }
    }

    /**
     * An exception that carries its own runnable posts that runnable; otherwise its message is
     * posted in a PendingSendTask.
     */
    final void reportRdpError(RdplibException rdplibEx) {
        if (rdplibEx.mRunnable != null) {
            this.activity.postRunnable(rdplibEx.mRunnable);
            return;
        }
        this.activity.postRunnable(new PendingSendTask(this, rdplibEx.getMessage()));
    }

    /**
     * Callable from any thread. The interrupt makes a protocol thread blocked in interruptible I/O
     * or waiting fail with ClosedByInterruptException or InterruptedException, whose handlers pick
     * up the stored exception.
     */
    public final void reportException(Exception ex) {
        if (AppGlobals.debugEnabled) {
            System.out.println("Entering RdpClientEngine.reportException()");
        }
        ex.printStackTrace(System.err);
        synchronized (this.exceptionLock) {
            this.lastException = ex;
        }
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    /**
     * Reading and clearing under one lock means each stored exception is reported at most once.
     */
    final Exception takeException() {
        Exception ex;
        synchronized (this.exceptionLock) {
            ex = this.lastException;
            this.lastException = null;
        }
        return ex;
    }

    /**
     * A certificate problem, signalled by a non-null getCertificateError, gets a
     * CertificateRejectTask instead of a plain message.
     */
    final void reportSslError(SSLException sslex) {
        CertificateManager.CertificateError certErr = getCertificateError();
        if (certErr != null) {
            this.activity.postRunnable(new CertificateRejectTask(this, certErr));
            return;
        }
        this.activity.postRunnable(new PendingSendTask(this, sslex.getMessage()));
    }

    /**
     * Dispatches the pending exception by type. When nothing was stored, for example after an
     * interrupt with no report, it posts ClearPendingFlag instead of an error.
     */
    final void reportPendingError() {
        Exception e = takeException();
        if (e != null) {
            if (e instanceof SSLException) {
                reportSslError((SSLException) e);
            } else if (e instanceof RdplibException) {
                reportRdpError((RdplibException) e);
            } else {
                this.activity.postRunnable(new PendingSendTask(this, e.getMessage()));
            }
        } else {
            this.activity.postRunnable(new ClearPendingFlag(this));
        }
    }

    public final class Marker { final RdpClientEngine2 engine = RdpClientEngine2.this; }

    public static final class ProtocolThread extends Thread {
        private WeakReference<RdpClientEngine2> engineRef;

        ProtocolThread(RdpClientEngine2 engine) {
            super("Potocol Thread");
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public final void run() {
            if (AppGlobals.debugEnabled) {
                System.out.println("Starting Potocol Thread");
            }
            RdpClientEngine2 engine = engineRef.get();
            try {
                // Anything left from an earlier run was cleared in startProtocolThread.
                engine.connectSocket();
                engine.negotiateSecurity();
            } catch (InterruptedException e) {
                engine.reportPendingError();
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace(System.out);
                }
            } catch (ClosedByInterruptException e) {
                engine.reportPendingError();
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace(System.out);
                }
            } catch (RdplibException e) {
                engine.reportRdpError(e);
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace(System.out);
                }
            } catch (SSLException e) {
                engine.reportSslError(e);
                if (AppGlobals.debugEnabled) {
                    e.printStackTrace(System.out);
                }
            } catch (IOException e) {
                // an I/O failure may have been caused by an SSL error reported from another thread
                Exception pending = engine.takeException();
                if (pending != null && pending instanceof SSLException) {
                    engine.reportSslError((SSLException) pending);
                } else {
                    engine.activity.postRunnable(new PendingSendTask(engine, e.getMessage()));
                }
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                engine.activity.postRunnable(new PendingSendTask(engine, e.getMessage()));
                e.printStackTrace();
            } catch (CertificateException e) {
                engine.activity.postRunnable(new PendingSendTask(engine, e.getMessage()));
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                engine.activity.postRunnable(new PendingWriteRunnable(engine));
                e.printStackTrace();
            }
            // Reached after success and after every caught failure, so cleanup runs in both paths.
            engine.onProtocolFinished();
            if (AppGlobals.debugEnabled) {
                System.out.println("Finising Potocol Thread");
            }
        }
    }
}
