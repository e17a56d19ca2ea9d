/*
 * Pointer contract: get and set the position, take relative moves, and learn the desktop size;
 * setPosition reports its outcome as a boolean.
 */
package com.fenreto.rdplib;

import java.io.IOException;

public interface PointerInterface {
    void setDesktopSize(int cx, int cy)
            throws IOException, RdplibException, InterruptedException;

    RdpPoint getPosition();

    boolean setPosition(int x, int y);

    void onPositionIncrement(int dx, int dy)
            throws IOException, RdplibException, InterruptedException;

}
