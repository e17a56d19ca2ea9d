/*
 * Reads and writes a message holding one little-endian 32-bit build number. On receipt it answers
 * with a startup sequence: its own handshake, a ZeroFlagsPdu, four sound-format messages and
 * finally a request to execute the configured program with its working directory and arguments.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;

public final class HandshakePdu extends BaseHandshakePdu {
    private int buildNumber;
    
    @Override
    public int getId() {
        return 0x5;
    }

    @Override
    public int read(ReceivingBuffer reader, int offset) {
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        buildNumber = reader.buffer.getInt(offset); offset += 4;
        return offset;
    }

    @Override
    public int write(GrowableByteBuffer writer) {
        // The single 4-byte field ends at offset 4, which is also returned as the written size.
        int offset = 4;
        
        writer.putIntLittleEndian(offset, buildNumber);        
        return offset;
    }

    @Override
    public void handle(RailChannel railChannel) throws IOException, RdplibException, InterruptedException {
        if (AppGlobals.debugEnabled) System.out.println("RailVirtualChannel: received Handshake PDU:" + this);
        
        RailChannel ch = railChannel;

        // The reply's build number keeps its default of 0, since nothing sets it.
        ch.sendPdu (new HandshakePdu());

        ch.sendPdu (new ZeroFlagsPdu());

        // One instance is reused, with only messageType changed between the four sends.
        SoundFormatPdu pdu = new SoundFormatPdu();
        pdu.messageType = new SoundFormatPdu.Code37Pdu();
        ch.sendPdu (pdu);
        pdu.messageType = new SoundFormatPdu.Code4107Pdu();
        ch.sendPdu (pdu);
        pdu.messageType = new SoundFormatPdu.Code69Pdu();
        ch.sendPdu (pdu);
        pdu.messageType = new SoundFormatPdu.Code33Pdu();
        ch.sendPdu (pdu);
        
        LayerLimits rdpGlobalsl = railChannel.owner;
        // The execute request goes to the owner's channel, which need not be the one this
        // handshake arrived on.
        RailChannel target = rdpGlobalsl.railChannel;

        ClientExecutePdu clientExecute = new ClientExecutePdu(rdpGlobalsl.exeOrFile, rdpGlobalsl.workingDir, rdpGlobalsl.arguments);
        target.sendPdu(clientExecute);
    }

    @Override
    public String toString() {
        return "HandshakePdu [mBuildNumber=" + buildNumber + "]";
    }

    
}
