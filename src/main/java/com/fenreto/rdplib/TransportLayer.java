/*
 * Declares the byte transport under the protocol layers. connect and disconnect manage the link,
 * setTpktLayer attaches the TPKT layer, and read and write move data through ByteBuffers.
 */
package com.fenreto.rdplib;

import com.fenreto.rdplib.tpkt.TpktLayerInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface TransportLayer {
    void connect() throws IOException, InterruptedException, RdplibException;
    void disconnect() throws IOException;

    void setTpktLayer(TpktLayerInterface tpktLayer);

    void read(ByteBuffer readBuffer, int bufferOffset, int length)
            throws IOException, InterruptedException;

    void write(ByteBuffer writeBuffer)
            throws IOException, InterruptedException;


}
