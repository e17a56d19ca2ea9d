/*
 * A LayerHandler that decodes RemoteFX surface bits with a native decoder and builds the
 * capability PDU sent for them. createPdu wraps a fixed payload of one group with two items in an
 * EncodingLayer under HeaderCodec.knownUuid. process walks a surface-bits command's bitmap data
 * and decodes one GraphicsOrder after another. Each order is handed back to this handler through
 * its process method.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.remotefx.NativeRemoteFxDecoder;

import java.util.ArrayList;

public final class RemoteFxLayer extends LayerHandler {
        ArrayList<IntRect> blocks;
        final NativeRemoteFxDecoder decoder;

    public RemoteFxLayer(RdpLayer rdpLayer, NativeRemoteFxDecoder decoder) {
        super(rdpLayer);
        this.blocks = new ArrayList<>();
        this.decoder = decoder;
    }

    @Override
    public final EncodingLayer createPdu(int n) {
        // One group holding two items with values 4 and 1. EncodingLayer.write emits each item as
        // an 8-byte record.
        IntBox intBox =new IntBox(4);
        IntBox intBox2 =new IntBox(1);
        ItemArrayHolder arrayHolder =new ItemArrayHolder(new IntBox[]{intBox,intBox2});
        ItemList itemList=new ItemList(new ItemArrayHolder[] {arrayHolder});
        IndexedPayload indexedPayload=new IndexedPayload(itemList);
        return new EncodingLayer(new HeaderCodec.Header2(n, HeaderCodec.knownUuid),indexedPayload);
    }
    
    @Override
    public final void process(StreamSurfaceBitsCommand streamSurfaceBitsCommand) throws RdplibException {
        final byte[] bitmapData;
        final ReceivingBuffer reader = new ReceivingBuffer((bitmapData=streamSurfaceBitsCommand.bitmapData));
        // A one-element array used as a read offset that GraphicsOrder.decode shares. The loop
        // ends once the offset reaches bitmapDataLength.
        int[] array=new int[]{0};
        while (array[0]<streamSurfaceBitsCommand.bitmapDataLength) {
            final GraphicsOrder decode;
            (decode=GraphicsOrder.decode(reader, array)).process(this);
        }
    }
}
