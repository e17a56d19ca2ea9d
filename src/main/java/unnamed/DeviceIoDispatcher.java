/*
 * Routes file-system device requests to per-handle handlers and answers each one through the
 * channel. Subclasses supply the handler factory, the device name and the payload, and
 * createFileInfo packs these into a FileInformation. dispatchRequest switches on request.bottom
 * and reads little-endian fields at absolute offsets from position. It looks the handler up in
 * handles by request.top and sends a completion that echoes request.left and request.right with
 * the resulting status. A CREATE must succeed before other requests on that handle reach a
 * handler, and CLOSE removes it. In most branches a PENDING status means no completion is sent
 * here.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Dispatches device IO requests to the handlers of the open handles and sends the completions.
 */
public abstract class DeviceIoDispatcher {

    /**
     * NTSTATUS codes placed in completions; several branches test for PENDING to skip sending a
     * completion.
     */
    private static final int PENDING = 0x103;
    private static final int UNSUCCESSFUL = 0xC0000001;
    private static final int INVALID_PARAMETER = 0xC000000D;
    private static final int INVALID_DEVICE_REQUEST = 0xC0000010;
	
    /**
     * Create a handler for a newly opened handle
     * @return The handler
     */
    public abstract StatFsVolumeStatsSource createHandler();
	
    /**
     * Get the device name
     * @return The device name
     */
    protected abstract String getDeviceName();
	
    /**
     * Get the payload, empty by default
     * @return The payload
     */
    protected byte[] getPayload() {
        // Subclasses override this to supply device-specific data; the default empty array makes
        // FileInformation.writeTo write no payload bytes.
        return new byte[0];
    }
	
    /**
     * Create the file information
     * @return The file information
     */
    public final FileInformation createFileInfo() {
        FileInformation fileInfo = new FileInformation();
        // The result carries extraAttributes fixed at 8 along with the subclass's device name and
        // payload; attributes keeps its default.
        fileInfo.extraAttributes = 8;
        fileInfo.fileName = getDeviceName();
        fileInfo.data = getPayload();
        return (fileInfo);
    }
	
    /**
     * Maps handle ids to handlers. Keys are boxed Integers put in by create, so lookups with the
     * int request.top box to equal Integer keys and match.
     */
    public final HashMap handles = new HashMap();
    /**
     * Starts at 0. Create skips 0, so 0 stays the handle reported when a create fails. Past
     * Integer.MAX_VALUE it wraps to negative ids, and on reaching 0 again it is reset to 1.
     */
    private int nextHandle;

    /**
     * Dispatch a device IO request
     * @param channel The channel
     * @param request The device IO request
     * @param buffer The receiving buffer
     * @param position The position
     */
    public final void dispatchRequest(FileSystemVirtualChannel channel, SyncPdu request, ReceivingBuffer buffer, int position) throws IOException, RdplibException, InterruptedException {
        // request.bottom is the major function code; each case reads its own fixed layout starting
        // at position.
        switch (request.bottom) {
        case 0: { // IRP_MJ_CREATE
            ConnectionState data = new ConnectionState();
    		
            // Absolute getInt and getLong calls leave the buffer's own position untouched, so the
            // local position is advanced by hand after each field. The fields before the name take
            // 4+8+4+4+4+4+4 = 32 bytes.
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.flags = buffer.buffer.getInt(position);
            position += 4;

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.timestamp = buffer.buffer.getLong(position);
            position += 8;
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.count = buffer.buffer.getInt(position);
            position += 4;
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.status = buffer.buffer.getInt(position);
            position += 4;

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.width = buffer.buffer.getInt(position);
            position += 4;
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            data.height = buffer.buffer.getInt(position);
            position += 4;
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            int nameLength = buffer.buffer.getInt(position);
            position += 4;

            // The name length includes a two-byte terminator: a length of 10 passes 8 bytes to
            // getUnicodeString, while a length of 2 or less gives an empty name.
            if (nameLength > 2) {
                data.name = buffer.getUnicodeString(position, nameLength - 2);
            } else {
                data.name = "";
            }

            GraphicsRenderer handler = createHandler();
            // Only status 0 registers the handler under a new id. On any other status the handler
            // is dropped and handle 0 is reported along with that status.
            int status = handler.create(data);
            
            int handle = 0;
            if (status == 0) {
                // Success
                if (this.nextHandle == 0) {
                    this.nextHandle = 1;
                }
                handle = this.nextHandle;
                this.nextHandle++;
                this.handles.put(handle, handler);
            }
            
            PacketRequest value = new PacketRequest();
            value.value = handle;
            channel.sendCompletion(value, request.left, request.right, status);
            break;
        }
		
        case 2: { // IRP_MJ_CLOSE
            int status = 0;
            
            // Release the handle
            GraphicsRenderer handler = (GraphicsRenderer) this.handles.remove(request.top);
            if (handler != null) {
                handler.close();
            } else {
                status = UNSUCCESSFUL;
            }
            channel.sendCompletion(new FourByteEncoder(), request.left, request.right, status);
            break;
        }
		
        case 3: { // IRP_MJ_READ
            TimedValue model = new TimedValue();
    		
            // count sits at position and the 64-bit timestamp directly after it at position + 4;
            // position itself is not advanced in this branch.
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            model.count = buffer.buffer.getInt(position);

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            model.timestamp = buffer.buffer.getLong(position + 4);

            // Bounding count keeps count + 54 from overflowing. A negative or too large count is
            // answered with INVALID_PARAMETER and the handler is not called.
            if (model.count < 0 || model.count > Integer.MAX_VALUE - 54) {
                channel.sendCompletion(new FourByteEncoder(), request.left, request.right, INVALID_PARAMETER);
                break;
            }

            int requiredSize = model.count + 54;
            GrowableByteBuffer responseBuffer = new GrowableByteBuffer(requiredSize);
            int[] actualSize = new int[]{ 0 };

            int handle = request.top;
            long type = model.timestamp;
            int length = model.count;
            byte[] data = responseBuffer.buffer.array();
            // The handler writes into the last count bytes of the backing array. The data
            // therefore ends where the buffer ends, and the length field and header are placed in
            // front of it.
            int offset = responseBuffer.buffer.capacity() - model.count;
    		
            GraphicsRenderer handler = (GraphicsRenderer) this.handles.get(handle);
            int status = handler != null ? handler.read(type, length, data, offset, actualSize) : UNSUCCESSFUL;
    		
            int dataEnd = model.count + 0;
    		
            // Positions here count back from the end of the buffer, so the actual size is written
            // 4 bytes before the data region.
            if (status != 0x103) {
                int lengthEnd = dataEnd + 4;
                responseBuffer.putIntLittleEndian(lengthEnd, actualSize[0]);
                int payloadLength = actualSize[0] + (lengthEnd - dataEnd);
    			
                int headerEnd = ActionBarController2.writeHeader(responseBuffer, lengthEnd, request.left, request.right, status);
                // The sent length works out to actualSize + 4 + headerEnd - lengthEnd. For
                // example, count 100, actualSize 60 and headerEnd 124 give 84 bytes: the header,
                // the length field and only the first 60 data bytes.
                channel.send(responseBuffer, headerEnd, payloadLength + headerEnd - lengthEnd, false);
            }
            break;
        }
			
        case 4: { // IRP_MJ_WRITE
            TimeStamp message = new TimeStamp();
			
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The length sits at position and the 64-bit offset after it, followed by 20 padding
            // bytes, so the data starts 32 bytes past the original position.
            message.flags = buffer.buffer.getInt(position);
            position += 4;
			
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            message.time = buffer.buffer.getLong(position);
            position += 8 + 20;

            byte[] incomingData = buffer.buffer.array();
            
            int status = processHandleRequest(request.top, message.time, message.flags, incomingData, position);
            
            if (status != PENDING) {
                IntFieldPdu response = new IntFieldPdu();
                // The completion carries message.flags, the length read from the request, as its
                // value.
                response.value = message.flags;
                channel.sendCompletion(response, request.left, request.right, status);
            }
            break;
        }
			
        case 5: { // IRP_MJ_QUERY_INFORMATION
            IntPair3 query = new IntPair3();
			
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The information class comes first, then the length; both go to the handler, which
            // fills queryResult.
            query.first = buffer.buffer.getInt(position);
            position += 4;
			
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            query.second = buffer.buffer.getInt(position);
            position += 4;
    		
            WrappedPdu queryResult = new WrappedPdu();
    		
            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            int status = handler != null ? handler.queryInformation(query, queryResult) : UNSUCCESSFUL;
            
            if (status != 0x103) {
                channel.sendCompletion(queryResult, request.left, request.right, status);
            }
            break;
        }
			
        case 6: { // IRP_MJ_SET_INFORMATION
            FrameSlot request2 = new FrameSlot();
			
            // Information class
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            request2.index = buffer.buffer.getInt(position);
            position += 4;
			
            // Information length
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The value is discarded; this read only moves position past the length field.
            buffer.buffer.getInt(position);
            position += 4;

            // Padding
            position += 24;

            // Class 13 carries no payload and only sets valid. Unsupported classes leave payload
            // null, which yields INVALID_DEVICE_REQUEST for an open handle.
            switch (request2.index) {
            case 4 /* FileBasicInformation */:
                request2.payload = new TimeInfo();
                request2.payload.readFrom(buffer, position);
                break;
				
            case 10 /* FileRenameInformation */:
                request2.payload = new StringFieldBlock();
                request2.payload.readFrom(buffer, position);
                break;
				
            case 13 /* FileDispositionInformation */:
                request2.valid = true;
                break;
				
            case 19 /* FileAllocationInformation */:
                request2.payload = new Int64Field();
                request2.payload.readFrom(buffer, position);
                break;
				
            case 20 /* FileEndOfFileInformation */:
                request2.payload = new LongValueCodec();

                request2.payload.readFrom(buffer, position);
                break;
				
            default:
                System.err.println("Unsupported FsInformationClass in SetInformationRequest(): " + request2.index);
            }
            
            PaddingBlock reply = new PaddingBlock();
            reply.value = 0;
    		
            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            // Precedence: no handler gives UNSUCCESSFUL; otherwise valid calls setDeletePending;
            // otherwise a parsed payload applies itself to the handler; if none of these hold, the
            // result is INVALID_DEVICE_REQUEST.
            int status = handler != null ? request2.valid ? handler.setDeletePending() : request2.payload != null ? request2.payload.applyTo(handler) : INVALID_DEVICE_REQUEST : UNSUCCESSFUL;
    		
            if (status != PENDING) {
                channel.sendCompletion(reply, request.left, request.right, status);
            }
            break;
        }
			
        case 10: { // IRP_MJ_QUERY_VOLUME_INFORMATION
            IndexRange range = new IndexRange();
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // start receives the information class and end the length;
            // handler.queryVolumeInformation fills result.
            range.start = buffer.buffer.getInt(position);
            position += 4;

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            range.end = buffer.buffer.getInt(position);
            position += 4;
    		
            PrefixedPayloadPdu result = new PrefixedPayloadPdu();
    		
            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            int status = handler != null ? handler.queryVolumeInformation(range, result) : UNSUCCESSFUL;
    		
            if (status != 0x103) {
                channel.sendCompletion(result, request.left, request.right, status);
            }
            break;
        }
			
        case 11: { // IRP_MJ_SET_VOLUME_INFORMATION
            IntPair set = new IntPair();

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // second receives the information class, read first, and first receives the length,
            // which is echoed in the reply.
            set.second = buffer.buffer.getInt(position);
            position += 4;
			
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            set.first = buffer.buffer.getInt(position);
            position += 4;
			
            System.err.println("Unsupported FsInformationClass SetVolumeInformationRequest.parse(): " + set.second);
			
            VolumeInformationResponse setResult = new VolumeInformationResponse();
            setResult.value = set.first;

            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            // Setting volume information is never carried out: an open handle gets
            // INVALID_DEVICE_REQUEST, an unknown one UNSUCCESSFUL, and a completion is always
            // sent.
            int status = handler != null ? INVALID_DEVICE_REQUEST : UNSUCCESSFUL;
			
            channel.sendCompletion(setResult, request.left, request.right, status);
            break;
        }
			
        case 12: // IRP_MJ_DIRECTORY_CONTROL
            // request.flags holds the minor function within directory control.
            switch (request.flags) {
            case 1: { // IRP_MN_QUERY_DIRECTORY
                IdNamePair ioInfo = new IdNamePair();
				
                buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                ioInfo.id = buffer.buffer.getInt(position);
                position += 4;
				
                // The layout is a 4-byte class, one isUnicode byte, a 4-byte path length and 23
                // padding bytes, which places the path 32 bytes past the original position.
                boolean isUnicode = (buffer.buffer.get(position++) & 0xFF) != 0;
				
                buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                int notifyNameLength = buffer.buffer.getInt(position);
                position += 4 + 23;
				
                // The name is read only when isUnicode is set and the length exceeds the two-byte
                // terminator; otherwise ioInfo.name is left as constructed.
                if (isUnicode && (notifyNameLength > 2)) {
                    ioInfo.name = buffer.getUnicodeString(position, notifyNameLength - 2);
                }

                NestedPduWriter pdu = new NestedPduWriter();
				
                GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
                int status = handler != null ? handler.queryDirectory(ioInfo, pdu) : UNSUCCESSFUL;
				
                if (status != 0x103) {
                    channel.sendCompletion(pdu, request.left, request.right, status);
                }
                break;
            }
				
            case 2: { // IRP_MN_NOTIFY_CHANGE_DIRECTORY
                StateHolder error = new StateHolder();
				
                error.ready = (buffer.buffer.get(position++) & 0xFF) != 0;

                buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
                error.count = buffer.buffer.getInt(position);
                position += 4;
				
                ZeroPaddingEncoder emptyDataResponse = new ZeroPaddingEncoder();
				
                GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
                // The handler is not called. An open handle leaves the request pending with no
                // completion sent, while an unknown handle gets an UNSUCCESSFUL completion right
                // away.
                int status = handler != null ? PENDING : UNSUCCESSFUL;
				
                if (status != PENDING) {
                    channel.sendCompletion(emptyDataResponse, request.left, request.right, UNSUCCESSFUL);
                }
                break;
            }
				
            default: {
                System.err.println("Unsupported IO Request with major " + request.bottom + ", minor " + request.flags);
				
                ZeroPadding2 errorResponse = new ZeroPadding2();
                channel.sendCompletion(errorResponse, request.left, request.right, UNSUCCESSFUL);
                break;
            }
            }
            // Ends the outer case so that directory control does not fall through into device
            // control.
            break;
			
        case 14: { // IRP_MJ_DEVICE_CONTROL
            Packet2 rawData = new Packet2();

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The output length, input length and control code, followed by 20 padding bytes,
            // place the input data 32 bytes past the original position.
            rawData.offset = buffer.buffer.getInt(position);
            position += 4;

            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            int dataLength = buffer.buffer.getInt(position);
            position += 4;
    		
            buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
            rawData.length = buffer.buffer.getInt(position);
            position += 4 + 20;
    		
            // The input length is checked against what is left in the buffer before allocating. A
            // negative or oversized value throws BufferUnderflowException instead of allocating or
            // reading past the limit.
            if (dataLength < 0 || dataLength > buffer.buffer.limit() - position) {
                throw new BufferUnderflowException();
            }
            rawData.data = new byte[dataLength];
    		
            byte[] raw = rawData.data;

            ((Buffer) buffer.buffer).position(position);
            buffer.buffer.get(raw, 0, dataLength);
    		
            FiveValueEncoder emptyDataResponse = new FiveValueEncoder();
    		
            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            // Device control is not serviced: an open handle gets INVALID_PARAMETER and an unknown
            // one UNSUCCESSFUL.
            int status = handler != null ? INVALID_PARAMETER : UNSUCCESSFUL;
    		
            channel.sendCompletion(emptyDataResponse, request.left, request.right, status);
            break;
        }
			
        case 0x11: { // IRP_MJ_LOCK_CONTROL
            // The lock request is parsed and the result dropped; an open handle is then answered
            // with status 0.
            new ChunkTableParser().parse(buffer, position);

            FixedFiveEncoder reply2 = new FixedFiveEncoder();

            GraphicsRenderer handler = (GraphicsRenderer) handles.get(request.top);
            int status = handler != null ? 0 : UNSUCCESSFUL;
    		
            channel.sendCompletion(reply2, request.left, request.right, status);
            break;
        }

        default: {
            // Any other major code is logged and answered with UNSUCCESSFUL, so the request still
            // gets a completion.
            System.err.println("Unsupported IO Request with major " + request.bottom);

            ZeroPadding2 errorResponse = new ZeroPadding2();
            channel.sendCompletion(errorResponse, request.left, request.right, UNSUCCESSFUL);
            break;
        }
        }
    }

    /**
     * Process a handle request
     * @param handle The handle
     * @param state The offset
     * @param type The length
     * @param data The data array
     * @param offset The offset of the data in the array
     * @return The status
     */
    public final int processHandleRequest(int handle, long state, int type, byte[] data, int offset) {
        // Delegates a write to the handler registered under handle, or returns UNSUCCESSFUL when
        // there is none. The write case passes the 64-bit offset as state and the length as type.
        int status;
        GraphicsRenderer handler = (GraphicsRenderer) this.handles.get(handle);
        status = handler != null ? handler.write(state, type, data, offset) : UNSUCCESSFUL;
        return status;
    }
}
