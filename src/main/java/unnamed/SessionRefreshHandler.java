/*
 * Drives a periodic session tick on this handler's thread. Each message 0 applies any fling,
 * starts the engine viewport, sends the pointer position when it has moved, and resends held touch
 * contacts that have gone quiet, then posts itself again 20 ms later and bumps the view's tick
 * counter. The loop runs only while the surface is ready: a tick that finds it not ready returns
 * without rescheduling, so the chain stops until message 0 is posted again. The view's engine
 * reference, contact map and counter are shared with SessionView.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.fenreto.android.rdpclient.SessionView;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public final class SessionRefreshHandler extends Handler {
   
    private SessionView view;
    
    public SessionRefreshHandler(final SessionView view) {
        super();
        this.view = view;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        try {
            switch (message.what) {
                case 0: {
                    // Breaking here skips the reschedule and the counter increment below, which
                    // ends the 20 ms loop.
                    if (!SessionView.isSurfaceReady(this.view)) {
                        break;
                    }
                    if (this.view.trackVelocity) {
                        this.view.applyFling();
                    }
                    final RdpClientEngine2 engine = this.view.clientRef.get();
                    if (engine != null) {
                        engine.viewport.onStart();
                        // Check the pointer position only on every fourth tick.
                        if ((SessionView.getCounter(this.view) & 0x3L) == 0x0L) {
                            final CursorBounds eventHandler = engine.eventHandler;
                            final Point position = eventHandler.getPosition();
                            // Comparing with the saved origin sends one mouse event per change,
                            // not one per check.
                            if (position.x != eventHandler.originX || position.y != eventHandler.originY) {
                                eventHandler.originX = position.x;
                                eventHandler.originY = position.y;
                                eventHandler.owner.sendMouseEvent(position);
                            }
                        }
                    }
                    final SessionView view = this.view;
                    // The list collects every held contact, so one send carries them all.
                    final ArrayList<ContactUpdate> list = new ArrayList<ContactUpdate>();
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    boolean due = false;
                    for (final SessionView.ContactInfo contactInfo : (Collection<SessionView.ContactInfo>) view.contacts.values()) {
                        // Every contact in the map must be ENGAGED; any other state throws a
                        // RuntimeException, which none of the catch clauses below handle.
                        if (contactInfo.state != SessionView.ContactInfo.ContactState.ENGAGED) {
                            throw new RuntimeException();
                        }
                        // Resend the held contacts once any of them has gone 100 ms without one.
                        if (contactInfo.timestamp + 100L <= uptimeMillis) {
                            due = true;
                        }
                        final ContactUpdate rTouchContact = new ContactUpdate();
                        rTouchContact.pointerId = contactInfo.pointerId;
                        rTouchContact.posX = contactInfo.posX;
                        rTouchContact.posY = contactInfo.posY;
                        rTouchContact.flags = contactInfo.flags;
                        rTouchContact.orientation = contactInfo.orientation;
                        rTouchContact.pressure = contactInfo.pressure;
                        rTouchContact.action = 26;
                        list.add(rTouchContact);
                    }
                    if (due && list.size() != 0) {
                        // All timestamps are reset together, so the next batch waits another full
                        // 100 ms after this one.
                        for (final SessionView.ContactInfo contactInfo : (Collection<SessionView.ContactInfo>) view.contacts.values()) {
                            contactInfo.timestamp = uptimeMillis;
                        }
                        final TaggedItems[] array = { new TaggedItems() };
                        array[0].total = view.computeEventDelta(uptimeMillis) * 1000L;
                        array[0].items = list.toArray(new ContactUpdate[0]);
                        view.activity.sessionCallbacks.sendPointers(array, 0);
                    }
                    // An exception thrown before this line skips the reschedule, so the catches
                    // below print it but the loop does not continue.
                    this.view.handler.sendEmptyMessageDelayed(0, 20L);
                    SessionView.incrementCounter(this.view);
                    break;
                }
                default: {
                    break;
                }
            }
            super.handleMessage(message);
        }
        catch (RdplibException ex2) {
            ex2.printStackTrace();
        }
        catch (InterruptedException ex3) {
            ex3.printStackTrace();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }
}
