/*
 * Handles an incoming set of capabilities on the file-system channel: each received set is first
 * applied to the channel, then a reply carrying five capability sets of this side's own is sent
 * back on the same channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.io.IOException;
import java.util.ArrayList;

public final class ChannelSetupPdu extends CapabilitySets {
    @Override
    public int size() {
        return 0x5350;
    }

    @Override
    public void onData(FileSystemVirtualChannel ch, ReceivingBuffer reader, int offset) throws IOException, RdplibException, InterruptedException {
        for(CapabilitySet s : sets) {
            s.process(ch);
        }
                
        ChannelIdPdu pdu = new ChannelIdPdu();
        
        ArrayList<CapabilitySet> caps = new ArrayList<CapabilitySet>();
        
        FileSystemGeneralCapability fs = new FileSystemGeneralCapability();
        fs.versionMajor = 1;
        fs.maxRequestSize = ch.maxPacketSize;
        fs.ioMask = ch.maxChunkSize;
        // The flags start at 2, gain 1 when the channel is enabled, and always gain 4, so the
        // value is 7 when enabled and 6 otherwise.
        fs.fileFlags = 2;
        fs.fileFlags |= ch.enabled? 1: 0;
        fs.fileFlags |= 4;
        fs.extendedFlags = ch.closing? 1: 0;
        caps.add(fs);
        
        caps.add(new EmptyFileSystemPdu());
        caps.add(new FileChannelCodec());
        caps.add(new DriveRedirectionCapability());
        caps.add(new SmartcardCapability());
        
        pdu.sets = caps.toArray(new CapabilitySet[0]);
        
        ch.sendPacket(pdu);
    }
}
