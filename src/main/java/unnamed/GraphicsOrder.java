/*
 * Decodes one block from a ReceivingBuffer and returns it for a later process call against a
 * RemoteFxLayer. decode reads a 16-bit type and a 32-bit length at offset[0], creates the subclass
 * matching the type, and lets it parse. offset[0] is shared in-out state: decode moves it past the
 * 6-byte header, and the chosen subclass parses from there.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public abstract class GraphicsOrder
{
	/**
	 * Reads the block type and length at offset[0] and parses the matching block.
	 */
	public static GraphicsOrder decode(final ReceivingBuffer buffer, final int[] offset)
	{
		final int startOffset = offset[0];
        
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		final int blockType = buffer.buffer.getShort(startOffset) & 0xFFFF;
        
		offset[0] += 2;

		buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The 32-bit block length after the type is kept so unknown blocks can be skipped. The
		// offset moves 6 bytes in total before parse.
		final int blockLength = buffer.buffer.getInt(offset[0]);
		offset[0] += 4;
		
		GraphicsOrder block = null;
		switch (blockType)
		{
		    case 51907:
	            block = new RfxTile();
	            break;

		    case 52416:
	            block = new RfxSyncBlock();
	            break;
	            
	        case 52417:
	            block = new CodecVersionMessage();
                break;

            case 52418:
                block = new EntryTableDecoder();
                break;

	        case 52419:
	            block = new RfxContextPdu();
                break;
                
	        case 52420:
	            block = new RfxFrameBeginBlock();
                break;
                
	        case 52421:
	            block = new RfxFrameEndBlock();
                break;

	        case 52422:
	            block = new RfxRegionBlock();
	            break;
	            
	        case 52423:
	            block = new RfxExtension();
	            break;

	        default:
	            // An unknown type skips the whole block, header included, since the length counts
	            // from the block start; e.g. start 100, length 24 moves to 124, and the empty
	            // block parses nothing.
	            offset[0] = startOffset + blockLength;
	            block = new GraphicsOrder()
	            {
	                @Override
	                protected void parse(ReceivingBuffer buffer, final int[] offset)
	                {
	                }

	                @Override
	                public void process(RemoteFxLayer layer)
	                {
	                }
	            };
	            break;
	    }
		// Each known subclass starts reading just after the header, at startOffset + 6.
		block.parse(buffer, offset);
		return block;
	}

	protected abstract void parse(ReceivingBuffer buffer,
			final int[] offset);

	public abstract void process(RemoteFxLayer layer) throws RdplibException;
}
