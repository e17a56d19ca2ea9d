/*
 * Serializes a list of file entries back to front: the children from last to first, then a 4-byte
 * little-endian count, then a header of two shorts. In the finished bytes the header therefore
 * leads, then the count, then the children in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

public final class ChildListPdu extends Packet {
    public ArrayList<FileInformation> children = new ArrayList<FileInformation>();

    @Override
    public int size() {
        return 0x4441;
    }

    @Override
    public int readFrom(ReceivingBuffer reader, int offset) {
        throw new RuntimeException();
    }

    @Override
    public int writeTo(GrowableByteBuffer writer) {
        int offset = 0;
        
        // The iterator is first run to the end so that hasPrevious can walk the list in reverse.
        ListIterator<FileInformation> iter = children.listIterator();
        
        // reach the end of list
        while (iter.hasNext()) {
            iter.next();
        }
        
        // write back to the beginning, starting from the last item
        while(iter.hasPrevious()) {
            offset = iter.previous().writeTo(writer, offset);
        }
        
        offset += 4; // number of entries
        writer.putIntLittleEndian(offset, children.size());
        
        // write header
        ScreenSize rd = new ScreenSize();
        rd.width = 0x4472;
        rd.height = 0x4441;
        offset += 2;
        writer.putShortLittleEndian(offset, rd.height);
        offset += 2;
        writer.putShortLittleEndian(offset, rd.width);
        
        return offset;
    }
}
