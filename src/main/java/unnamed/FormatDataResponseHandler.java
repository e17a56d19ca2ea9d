/*
 * Clipboard PDU body whose parsing and encoding go to an optional UTF-16 string delegate; without
 * one it consumes no bytes and writes nothing. On accept it hands the channel's aux object to the
 * channel's pending context unless the failure flag is set.
 */
package unnamed;

public final class FormatDataResponseHandler extends BinaryStructure
{

	public Utf16String delegate;

	@Override
	public final int size()
	{
		return 5;
	}

	@Override
	public final int parse( ReceivingBuffer buffer, int index, int endIndex )
	{
		return delegate != null ? delegate.decodePdu( buffer, index, endIndex ) : index;
	}

	@Override
	public final int write( GrowableByteBuffer buffer )
	{
		return delegate != null ? delegate.encodePdu( buffer ) : 0;
	}

	@Override
	public final void accept( ClipboardChannel visitor, int flags )
	{
		// 2 is the CB_RESPONSE_FAIL flag
		if( 0 == ( flags & 2 ) )
		{
			if( visitor.context != null )
				visitor.context.visit( visitor.aux );
		}
		else
		{
			System.err.println( "received FormatDataResponsePdu with CB_RESPONSE_FAIL flag" );
		}
		// Cleared on both the success and the failure branch, so a finished response never leaves
		// the request pending for a later one.
		visitor.context = null;
	}
}
