/*
 * Turns scroll gestures into pointer moves in the remote session. Distances are rounded, converted
 * to content coordinates by the viewport and passed to moveTo. When moveTo returns true, the
 * viewport scroll is adjusted; with no client, nothing happens.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionViewApiLevel14;

/**
 * handles user's touch events
 */
public final class SessionTouchListener implements TouchGestureState.ScrollListener {
  private SessionViewApiLevel14 sessionView;

  public SessionTouchListener(SessionViewApiLevel14 sessionView) {
    this.sessionView = sessionView;
  }

  @Override
  public final void onScroll(float distanceX, float distanceY) {
    final RdpClientEngine2 state = this.sessionView.clientRef.get();
    if (state != null) {
      if (state.eventHandler
          .moveTo(state.viewport.toContentX(Math.round(distanceX)), state.viewport.toContentY(Math.round(distanceY))))
        state.eventHandler.owner.viewport.adjustScroll(true);
    }
  }
}
