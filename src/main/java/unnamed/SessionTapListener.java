package unnamed;

import com.fenreto.android.rdpclient.SessionView;

public final class SessionTapListener implements TouchGestureState.ScrollListener {
    private SessionView view;

    public SessionTapListener(SessionView view) {
        this.view = view;
    }

    @Override
    public final void onScroll(float x, float y) {
        // Scrolls are ignored while the touchpad is active; otherwise the scroll point moves the
        // remote cursor directly.
        if (!this.view.isTouchpadActive()) {
            RdpClientEngine2 engine = this.view.clientRef.get();
            // clientRef can yield null, and the event is then dropped.
            if (engine != null) {
                int pixelX = Math.round(x);
                int pixelY = Math.round(y);
                CursorBounds bounds = engine.eventHandler;
                // View pixels are mapped to remote coordinates, and the viewport is redrawn only
                // when moveTo returns true.
                if (bounds.moveTo(engine.viewport.toContentX(pixelX), engine.viewport.toContentY(pixelY))) {
                    bounds.owner.viewport.invalidate(true);
                }
            }
        }
    }
}
