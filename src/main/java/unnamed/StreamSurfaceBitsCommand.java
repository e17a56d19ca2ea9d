package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

public final class StreamSurfaceBitsCommand extends BaseCapability
{
	private int destLeft;
	private int destTop;
	private int destRight;
	private int destBottom;
	private int bpp;

	private int codecId;
	private int width;
	private int height;
	public int bitmapDataLength;
	public byte[] bitmapData;

	@Override
	public final void readFrom(ReceivingBuffer in, int[] pos)
	{
		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		destLeft = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		destTop = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		destRight = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		destBottom = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		bpp = in.buffer.get(pos[0]) & 0xff; pos[0]++;
		pos[0]++; // reserved1
		pos[0]++; // reserved2

		codecId = in.buffer.get(pos[0]) & 0xff; pos[0]++;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		width = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		height = in.buffer.getShort(pos[0]) & 0xffff;
		pos[0] += 2;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		bitmapDataLength = in.buffer.getInt(pos[0]);
		pos[0] += 4;

		if((bitmapDataLength < 0) || (bitmapDataLength > ((Buffer) in.buffer).limit() - pos[0]))
			throw new BufferUnderflowException();

		bitmapData = new byte[bitmapDataLength];
		((Buffer) in.buffer).position(pos[0]);
		in.buffer.get(bitmapData, 0, bitmapDataLength);
		pos[0] += bitmapDataLength;
	}

	@Override
	public final String toString()
	{
		return "StreamSurfaceBitsCommand [destLeft=" + destLeft + ", destTop=" + destTop + ", destRight=" + destRight + ", destBottom=" + destBottom + ", codecID=" + codecId + ", width=" + width +
				", height=" + height + ", bitmapDataLength=" + bitmapDataLength + ", bpp=" + bpp + "]";
	}

	@Override
	public final void applyTo(RdpLayer parent) throws RdplibException
	{
		if(codecId == 0) // codec ID 0 is decoded here directly
		{
			final int nWidth = width;
			final int nHeight = height;
			final int dstSize = nWidth * nHeight;

			if((parent.decodeBuffer == null) || (parent.decodeBuffer.length < dstSize))
				parent.decodeBuffer = new int[dstSize];

			final int[] dst = parent.decodeBuffer;

			parent.bitmapDecoder.decode(bitmapData, 0, nWidth, nHeight, bpp, null, dst);

			if(8 == bpp)
				PixelConverter.applyPalette(parent.palette, dst, dst, dstSize);

			parent.surface.drawPixels(dst, destLeft, destTop, nWidth, nHeight, destLeft, destTop, nWidth, nHeight, false);
		}
		else
		{
			// other codecs are processed by the handler registered for the codec ID
			final LayerHandler pLayerHandler = (LayerHandler) parent.codecHandlers.get(codecId);
			pLayerHandler.process(this);
		}
	}
}
