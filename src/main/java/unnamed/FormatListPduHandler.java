/*
 * Reads a clipboard format list as fixed 36-byte entries, keeping only each entry's little-endian
 * 4-byte identifier, and writes the entries back from last to first. On accept it asks the
 * channel's aux object for a string holder matching the formats and sends a format-list response.
 * If a holder comes back, it becomes the channel's pending context and a request field carrying 13
 * is sent. FormatDataResponseHandler.accept later consumes and clears that context.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.ListIterator;

public final class FormatListPduHandler extends BinaryStructure
{

	public ArrayList<ShapeBlock> formats;
	private final boolean isLongName, isUnsupported;

	public FormatListPduHandler()
	{
		isLongName = false;
		isUnsupported = false;
	}

	public FormatListPduHandler( boolean longName, boolean unsupported )
	{
		isLongName = longName;
		isUnsupported = unsupported;
	}

	@Override
	public final int size()
	{
		return 2;
	}

	@Override
	public final int parse( ReceivingBuffer buffer, int index, int endIndex )
	{
		// Reading stops at whichever comes first, the end of the body (endIndex bytes from index)
		// or the buffer limit.
		int limit = Math.min( index + endIndex, buffer.buffer.limit() );

		formats = new ArrayList<ShapeBlock>();
		// Each entry is a 4-byte id followed by a 32-byte block that is skipped, and a tail
		// shorter than 36 bytes is left unread; for example index 10 with endIndex 80 gives limit
		// 90, entries at 10 and 46, and a return value of 82.
		while( limit - index >= 4 + 32 )
		{
			// The exception fires on the first complete entry, so an empty list still parses
			// without error.
			if( isUnsupported )
			{
				new ThrowingRecord();
				throw new RuntimeException();
			}
			FlagHeaderWriter format = new FlagHeaderWriter( isLongName );
			// The absolute getInt honours the buffer's current byte order, so the order is set
			// before every read; the position is not moved, which is why index is advanced by
			// hand.
			buffer.buffer.order( ByteOrder.LITTLE_ENDIAN );
			format.shapeId = buffer.buffer.getInt( index );
			index = index + 4 + 32;
			formats.add( format );
		}

		return index;
	}

	@Override
	public final int write( GrowableByteBuffer buffer )
	{
		int sum = 0;

		// Moving to the end first lets the second loop visit entries from last to first; each
		// write gets the running sum and returns the updated one, and an empty list yields 0.
		ListIterator<ShapeBlock> iterator = formats.listIterator();
		while( iterator.hasNext() )
			iterator.next();

		while( iterator.hasPrevious() )
			sum = iterator.previous().write( buffer, sum );
		return sum;
	}

	@Override
	public final void accept( ClipboardChannel visitor, int flags ) throws IOException, RdplibException, InterruptedException
	{
		Utf16String delegate = visitor.aux.getItems( formats );
		visitor.sendPdu( new FormatListResponseBlock(), 1 );
		if( delegate != null )
		{
			visitor.context = delegate;
			IntPduField conf = new IntPduField();
			conf.value = 13;
			visitor.sendPdu( conf, 0 );
		}
	}
}
