/*
 * Client stubs for a TsProxy RPC interface: each nested call class encodes one request's arguments
 * into an RpcBuffer in write and decodes the reply in read. The public methods build a call, pass
 * it to the inherited connection, and return either the integer the reply ends with (stored in
 * index) or the error code carried by an RpcFaultException. The codec classes encode the nested
 * structures these calls carry, and every field goes through alignBuffer first, so each 2-byte or
 * 4-byte value starts at a multiple of its size. createTunnel and makeTunnelCall read a
 * ContextHandle out of the reply, and every request except createTunnel's begins by writing one.
 */
package unnamed;

import com.fenreto.rpc.RpcException;
import com.fenreto.rpc.RpcFaultException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteOrder;

/**
 * TsProxy RPC interface implementation.
 */
public final class TsProxyClient extends ConnectionBound {
    TsProxyClient(RpcConnection connection) {
        super(connection);
    }

    // Moves the buffer position forward to the next multiple of the given alignment
    private static void alignBuffer(RpcBuffer buf, int alignment) {
        int position = buf.buffer.position();
        // Example: position 5 with alignment 4 leaves remainder 1, so the position moves to 8;
        // position 8 gives remainder 0 and stays put. Skipped bytes are not written, so padding
        // holds whatever the buffer already contained, and callers call ensureCapacity only after
        // aligning.
        int remainder = position % alignment;
        if (remainder > 0)
            ((Buffer) buf.buffer).position(alignment - remainder + position);
    }

    /**
     * Wire form of a context handle: a 4-byte attributes word at 4-byte alignment followed by the
     * UuidValue. write and read use the same order, so a handle decoded from one reply can be
     * written unchanged into a later request.
     */
    public static final class ContextHandle implements RpcCodec {
        private UuidValue handleData = new UuidValue();
        private int attributes;


        @Override
        public final void write(RpcBuffer buf) {
            int value = attributes;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(value);
            handleData.write(buf);
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 4);
            attributes = buf.buffer.getInt();
            handleData.read(buf);
        }
    }

    /**
     * Decode-only reply structure used by AuthorizeTunnelCall; write throws. read walks a fixed
     * run of 4-byte words, keeping flags, seven boolean words and, when its pointer word is
     * non-zero, a deferred byte array whose length is stated twice.
     */
    static final class TsgPacketResponse implements RpcCodec {
        /**
         * AuthorizeTunnelCall compares this against TSG_PACKET_TYPE_REAUTH after decoding.
         */
        public int flags;
        private byte[] responseData;
        private boolean aFlag;
        private boolean bFlag;
        private boolean cFlag;
        private boolean dFlag;
        private boolean eFlag;
        private boolean fFlag;
        private boolean gFlag;

        @Override
        public final void write(RpcBuffer buf) {
            throw new RuntimeException();
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {

            alignBuffer(buf, 4);
            flags = buf.buffer.getInt();
            alignBuffer(buf, 4);
            // This word is read only to move past it; its value is discarded.
            buf.buffer.getInt();
            alignBuffer(buf, 4);
            int hasResponseData;
            int responseDataLength;
            // A non-zero word marks responseData as present and its length follows. When it is
            // zero the length slot is still on the wire and is skipped, leaving responseDataLength
            // at 0.
            if ((hasResponseData = buf.buffer.getInt()) != 0) {
                alignBuffer(buf, 4);
                responseDataLength = buf.buffer.getInt();
            } else {
                alignBuffer(buf, 4);
                buf.buffer.getInt();
                responseDataLength = 0;
            }
            alignBuffer(buf, 4);
            // Each boolean occupies a full 4-byte word and is true when non-zero; the fields are
            // assigned in wire order, not letter order.
            dFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            eFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            fFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            gFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            aFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            // Another discarded word sits between aFlag and bFlag.
            buf.buffer.getInt();
            alignBuffer(buf, 4);
            bFlag = buf.buffer.getInt() != 0;
            alignBuffer(buf, 4);
            cFlag = buf.buffer.getInt() != 0;
            // The array body comes after all fixed fields. Its leading count must match the
            // earlier length: with length 8 the next word must be 8 and then 8 bytes are copied;
            // any other count throws before allocating.
            if (hasResponseData != 0) {
                alignBuffer(buf, 4);
                if (buf.buffer.getInt() != responseDataLength)
                    throw new RpcException("Incorrect data length while decoding TSG_PACKET_TYPE_RESPONSE");
                responseData = new byte[responseDataLength];
                buf.buffer.get(responseData, 0, responseDataLength);
            }
        }
    }

    /**
     * Version and capability packet sent by CreateTunnelCall and decoded inside VersionResponse.
     * The constructor sets the header to Component and TSG_PACKET_TYPE_VERSIONCAPS, and read
     * rejects any other header values.
     */
    public static final class VersionCaps implements RpcCodec {
        public TsgCapability[] capabilities;
        public int majorVersion;
        public int minorVersion;
        public int capsFlags;
        private final PacketHeader header = new PacketHeader();

        VersionCaps() {
            header.packetId = TSG_PACKET_TYPE_VERSIONCAPS;
            header.componentId = Component;
        }

        @Override
        public final void write(RpcBuffer buf) {
            header.write(buf);
            // The array's identity hash is written as its pointer word; the elements themselves
            // come after the fixed fields, so capabilities must be non-null here.
            int value = System.identityHashCode(capabilities);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(value);
            int length = capabilities.length;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(length);
            int value1 = majorVersion;
            // Versions and flags go out as 2-byte values, so only the low 16 bits of each int
            // field are sent.
            alignBuffer(buf, 2);
            buf.ensureCapacity(2);
            buf.buffer.putShort((short) value1);
            int value2 = minorVersion;
            alignBuffer(buf, 2);
            buf.ensureCapacity(2);
            buf.buffer.putShort((short) value2);
            int value3 = capsFlags;
            alignBuffer(buf, 2);
            buf.ensureCapacity(2);
            buf.buffer.putShort((short) value3);
            // The count is written again directly before the elements as the array's size prefix;
            // read requires both copies to agree.
            int length1 = capabilities.length;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(length1);
            for (int j = 0; j < capabilities.length; j++)
                capabilities[j].write(buf);
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            header.read(buf);
            if (header.packetId != TSG_PACKET_TYPE_VERSIONCAPS)
                throw new RpcException("Incorrect packet id:" + header.packetId + " in TSG_PACKET_HEADER while decoding TSG_PACKET_TYPE_VERSIONCAPS");
            if (header.componentId != Component)
                throw new RpcException("Incorrect component id:" + header.componentId + " in TSG_PACKET_HEADER while decoding TSG_PACKET_TYPE_VERSIONCAPS");
            alignBuffer(buf, 4);
            // A zero pointer word means no capabilities array and is rejected instead of producing
            // an empty array.
            if (buf.buffer.getInt() == 0)
                throw new RpcException("tsgCaps is null");
            alignBuffer(buf, 4);
            int numCaps = buf.buffer.getInt();
            alignBuffer(buf, 2);
            // Masking with 0xffff keeps the 16-bit values unsigned, so 0xFFFF decodes as 65535
            // rather than -1.
            majorVersion = buf.buffer.getShort() & 0xffff;
            alignBuffer(buf, 2);
            minorVersion = buf.buffer.getShort() & 0xffff;
            alignBuffer(buf, 2);
            capsFlags = buf.buffer.getShort() & 0xffff;
            alignBuffer(buf, 4);
            // Example: a first count of 2 followed by a size prefix of 3 throws here, before any
            // element is read.
            if (numCaps != buf.buffer.getInt())
                throw new RpcException("Inconsistent number of capabilities value while decoding TSG_PACKET_TYPE_VERSIONCAPS");
            // Each element is decoded by TsgCapability.read, which throws for any type other than
            // TsgCapabilityNap.
            capabilities = new TsgCapability[numCaps];
            for (int j = 0; j < numCaps; j++) {
                capabilities[j] = new TsgCapability();
                capabilities[j].read(buf);
            }
        }
    }

    /**
     * Tagged capability entry: a 4-byte type word followed by the capability body; read chooses
     * the body class from the type and accepts only TsgCapabilityNap.
     */
    public static final class TsgCapability implements RpcCodec {
        public int capabilityType;
        public NapCapability capability;

        @Override
        public final void write(RpcBuffer buf) {
            int value = capabilityType;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(value);
            // NapCapability.write begins with its own TsgCapabilityNap word, so the entry carries
            // the type word and then the capability's encoding; capability must be non-null.
            capability.write(buf);
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            capabilityType = buf.buffer.getInt();
            switch (capabilityType) {
                case TsgCapabilityNap:
                    capability = new NapCapability();
                    // NapCapability.read reads and checks a type word of its own, so a Nap entry's
                    // body starts with a second copy of the type.
                    capability.read(buf);
                    break;
                default:
                    throw new RpcException("Unknown TSG capability type:" + capabilityType);
            }
        }
    }

    /**
     * Decode-only; write throws. read takes the fixed part (a discarded word, handleType, a
     * message pointer word, the context UUID and a caps pointer word) and then the deferred
     * message and caps, each only if its pointer word was non-zero.
     */
    public static final class VersionResponse implements RpcCodec {
        private int handleType;
        private UuidValue contextData;
        /**
         * Left null when the caps pointer word is zero.
         */
        VersionCaps versionCaps;
        private String message;

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            buf.buffer.getInt();
            alignBuffer(buf, 4);
            handleType = buf.buffer.getInt();
            alignBuffer(buf, 4);
            int hasMessage = buf.buffer.getInt();
            contextData = new UuidValue();
            contextData.read(buf);
            alignBuffer(buf, 4);
            int hasCaps = buf.buffer.getInt();
            // Pointed-to data follows all fixed fields in the order of their pointer words, so the
            // message must be read before the caps; swapping them would misalign the rest of the
            // decode.
            if (hasMessage != 0)
                message = buf.readConformantString("UTF-16LE");
            if (hasCaps != 0) {
                versionCaps = new VersionCaps();
                versionCaps.read(buf);
            }
        }

        @Override
        public final void write(RpcBuffer buf) {
            throw new RuntimeException();
        }
    }

    /**
     * Capability body: the TsgCapabilityNap type word then napFlags, both 4-byte words; read
     * throws if the type word differs.
     */
    public static final class NapCapability implements RpcCodec {
        public int napFlags;

        @Override
        public final void write(RpcBuffer buf) {
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(TsgCapabilityNap);
            int value = napFlags;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(value);
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            int capType = buf.buffer.getInt();
            if (capType != TsgCapabilityNap)
                throw new RpcException("Incorrect cpability type:" + capType + " while decoding TSG_CAPABILITY_NAP");
            alignBuffer(buf, 4);
            napFlags = buf.buffer.getInt();
        }
    }

    /**
     * Two 16-bit fields, componentId then packetId, each at 2-byte alignment; VersionCaps sets
     * both when writing and checks both when reading.
     */
    public static final class PacketHeader implements RpcCodec {
        public short componentId;
        public short packetId;


        @Override
        public final void write(RpcBuffer buf) {
            short value = componentId;
            alignBuffer(buf, 2);
            buf.ensureCapacity(2);
            buf.buffer.putShort(value);
            short value1 = packetId;
            alignBuffer(buf, 2);
            buf.ensureCapacity(2);
            buf.buffer.putShort(value1);
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 2);
            componentId = (short) (buf.buffer.getShort() & 0xffff);
            alignBuffer(buf, 2);
            packetId = (short) (buf.buffer.getShort() & 0xffff);
        }
    }

    /**
     * Request with index 1: sends the client's VersionCaps and decodes the server's version reply,
     * the tunnel context, one tunnel id and the return value.
     */
    static final class CreateTunnelCall extends IndexedValue {
        private VersionResponse versionResponse;
        private VersionCaps clientCaps;
        private int[] tunnelIds;
        private ContextHandle context;

        /**
         * The client version is fixed at 1.1 with capsFlags 0. context and tunnelIds are filled in
         * place by read, so tunnelIds needs at least one slot.
         */
        public CreateTunnelCall(TsgCapability[] capabilities, ContextHandle context, int[] tunnelIds) {
            clientCaps = new VersionCaps();
            clientCaps.capabilities = capabilities;
            clientCaps.majorVersion = 1;
            clientCaps.minorVersion = 1;
            clientCaps.capsFlags = 0;
            this.context = context;
            this.tunnelIds = tunnelIds;
        }

        @Override
        public final int getIndex() {
            return 1;
        }

        @Override
        public final void write(RpcBuffer buf) {
            // The packet type goes out twice, first as the selector of the union that follows and
            // then as the packet id inside it; the pointer word for clientCaps and the caps
            // themselves follow.
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(TSG_PACKET_TYPE_VERSIONCAPS);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(TSG_PACKET_TYPE_VERSIONCAPS);
            int dataId = System.identityHashCode(clientCaps);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(dataId);
            clientCaps.write(buf);
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            int hasVersionResponse = buf.buffer.getInt();
            // A zero first word means no reply packet; decoding then goes straight to the context
            // handle.
            if (hasVersionResponse != 0) {
                alignBuffer(buf, 4);
                int packetId = buf.buffer.getInt();
                // Both the selector and the inner packet id must equal ContextPacket.
                if (packetId != ContextPacket)
                    throw new RpcException("Incorrect packet id:" + packetId + " while decoding response to TsProxyCreateTunnel call");
                alignBuffer(buf, 4);
                packetId = buf.buffer.getInt();
                if (packetId != ContextPacket)
                    throw new RpcException("Incorrect packet id:" + packetId + " while decoding response to TsProxyCreateTunnel call");
                alignBuffer(buf, 4);
                hasVersionResponse = buf.buffer.getInt();
                if (hasVersionResponse != 0) {
                    versionResponse = new VersionResponse();
                    versionResponse.read(buf);
                    // Only version 1.1 is accepted; for example a server reporting 1.2 raises
                    // RpcException.
                    if (versionResponse.versionCaps.majorVersion != 1 || versionResponse.versionCaps.minorVersion != 1)
                        throw new RpcException("Unsupported version in TSG_PACKET_VERSIONCAPS, major=" + versionResponse.versionCaps.majorVersion + ", minor=" + versionResponse.versionCaps.minorVersion);
                }
            }

            // The handle is decoded into the caller's ContextHandle object, the same object later
            // requests write back out.
            context.read(buf);

            alignBuffer(buf, 4);
            tunnelIds[0] = buf.buffer.getInt();

            alignBuffer(buf, 4);
            // The last word is the call's return value, which createTunnel returns.
            index = buf.buffer.getInt();

        }
    }

    /**
     * Request with index 4: sends a context, two optional string arrays and a flags word, and
     * reads a new context into outContext, one int into outValues[0] and the return value.
     */
    static final class MakeTunnelCall extends IndexedValue {
        private final ContextHandle context;
        private final String[] hostNames;
        private final String[] altNames;
        private final int flags;
        private ContextHandle outContext;
        private int[] outValues;

        public MakeTunnelCall(ContextHandle context, String[] hostNames, String[] altNames, int flags, ContextHandle outContext, int[] outValues) {
            this.context = context;
            this.hostNames = hostNames;
            this.altNames = altNames;
            this.flags = flags;
            this.outContext = outContext;
            this.outValues = outValues;
        }

        @Override
        public final int getIndex() {
            return 4;
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
            // A null or empty hostNames array is sent as a zero pointer word and a zero count;
            // otherwise as the array's identity hash and its length, with the strings deferred
            // until after the fixed fields.
            if (hostNames != null && hostNames.length > 0) {
                int value = System.identityHashCode(hostNames);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(value);
                int length = hostNames.length;
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(length);
            } else {
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
            }
            // altNames follows the same pattern, but its count is a 2-byte value at 2-byte
            // alignment; the flags word after it realigns to 4.
            if (altNames != null && altNames.length > 0) {
                int value1 = System.identityHashCode(altNames);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(value1);
                int length1 = altNames.length;
                alignBuffer(buf, 2);
                buf.ensureCapacity(2);
                buf.buffer.putShort((short) length1);
            } else {
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
                alignBuffer(buf, 2);
                buf.ensureCapacity(2);
                buf.buffer.putShort((short) 0);
            }
            // The caller's flags go into the upper 16 bits and the low bits are always 3: flags 1
            // gives 0x00010003, flags 0 gives 0x00000003.
            int flags = 0x00000003 | (this.flags << 16);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(flags);
            // Deferred part for hostNames: the count again, one pointer word per string, then each
            // string as UTF-16LE via writeString. altNames repeats this order, and both must match
            // the pointer and count words written above.
            if (hostNames != null && hostNames.length > 0) {
                int length2 = hostNames.length;
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(length2);
                for (String hostName : hostNames) {
                    int value2 = System.identityHashCode(hostName);
                    alignBuffer(buf, 4);
                    buf.ensureCapacity(4);
                    buf.buffer.putInt(value2);
                }
                for (String hostName1 : hostNames) buf.writeString(hostName1, "UTF-16LE");
            }
            if (altNames != null && altNames.length > 0) {
                int length3 = altNames.length;
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(length3);
                for (String altName : altNames) {
                    int value3 = System.identityHashCode(altName);
                    alignBuffer(buf, 4);
                    buf.ensureCapacity(4);
                    buf.buffer.putInt(value3);
                }
                for (String altName1 : altNames) buf.writeString(altName1, "UTF-16LE");
            }
        }

        @Override
        public final void read(RpcBuffer buf) {
            // outContext receives the new handle, and outValues needs at least one slot.
            outContext.read(buf);
            alignBuffer(buf, 4);
            outValues[0] = buf.buffer.getInt();
            alignBuffer(buf, 4);
            index = buf.buffer.getInt();
        }
    }

    /**
     * Request with index 2: sends the context and a REAUTH-typed packet holding a string, and
     * expects a MSG_RESPONSE packet whose response flags equal TSG_PACKET_TYPE_REAUTH.
     */
    static final class AuthorizeTunnelCall extends IndexedValue {
        private ContextHandle context;
        private ConformantString authString;
        private TsgPacketResponse response;

        @Override
        public final int getIndex() {
            return 2;
        }

        /**
         * Encode-only string wrapper; read throws.
         */
        static final class ConformantString implements RpcCodec {
            public String value;

            @Override
            public final void write(RpcBuffer buf) {
                // Fixed part: a zero word, the pointer word for value, the length, a zero pointer
                // word (identityHashCode(null) is 0) and another zero word; the string body and a
                // trailing zero word follow.
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
                int valueId = System.identityHashCode(value);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(valueId);
                // The length is one more than the string's UTF-16 unit count, so "abc" is sent
                // with length 4; value must be non-null.
                int length = value.length() + 1;
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(length);
                int value1 = System.identityHashCode(null);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(value1);
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
                buf.writeString(value, "UTF-16LE");
                alignBuffer(buf, 4);
                buf.ensureCapacity(4);
                buf.buffer.putInt(0);
            }

            @Override
            public final void read(RpcBuffer buf) {
                throw new RuntimeException();
            }
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            // As in CreateTunnelCall, the packet type is written as the union selector and again
            // as the packet id.
            buf.buffer.putInt(TSG_PACKET_TYPE_REAUTH);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(TSG_PACKET_TYPE_REAUTH);
            int value = System.identityHashCode(authString);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(value);
            authString.write(buf);
        }

        @Override
        public final void read(RpcBuffer buf) throws RpcException {
            alignBuffer(buf, 4);
            // A zero word means no reply packet and skips straight to the return value.
            int hasResponse = buf.buffer.getInt();
            if (hasResponse != 0) {
                alignBuffer(buf, 4);
                int packetType = buf.buffer.getInt();
                if (packetType != TSG_PACKET_TYPE_MSG_RESPONSE)
                    throw new RpcException("Incorrect packet id:" + packetType + " while decoding response to TsProxyAuthorizeTunnel call");
                alignBuffer(buf, 4);
                packetType = buf.buffer.getInt();
                if (packetType != TSG_PACKET_TYPE_MSG_RESPONSE)
                    throw new RpcException("Incorrect packet id:" + packetType + " while decoding response to TsProxyAuthorizeTunnel call");
                alignBuffer(buf, 4);
                hasResponse = buf.buffer.getInt();
                if (hasResponse != 0) {
                    response = new TsgPacketResponse();
                    response.read(buf);
                    // Even a well-formed response is rejected unless its flags equal
                    // TSG_PACKET_TYPE_REAUTH.
                    if (response.flags != TSG_PACKET_TYPE_REAUTH)
                        throw new RpcException("Incorrect flags value:" + response.flags + " while decoding response to TsProxyAuthorizeTunnel call");
                }
            }
            alignBuffer(buf, 4);
            // The final word is the return value that authorizeTunnel returns.
            index = buf.buffer.getInt();
        }

        public AuthorizeTunnelCall(ContextHandle context, String authString) {
            this.authString = new ConformantString();
            this.context = context;
            this.authString.value = authString;
        }
    }

    /**
     * Returns the decoded return value, or the fault's error code when connection.call throws
     * RpcFaultException; other IOExceptions propagate. On success contextHandle and ids[0] hold
     * values read from the reply.
     */
    public final int createTunnel(TsgCapability[] capabilies, ContextHandle contextHandle, int[] ids)
            throws IOException, InterruptedException {
        CreateTunnelCall call = new CreateTunnelCall(capabilies, contextHandle, ids);
        try {
            connection.call(call, null);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Same result convention as createTunnel; outContext and outValues[0] are filled from the
     * reply.
     */
    public final int makeTunnelCall(ContextHandle context, String[] hostNames, String[] altNames, int flags, ContextHandle outContext, int[] outValues)
            throws IOException, InterruptedException {
        MakeTunnelCall call = new MakeTunnelCall(context, hostNames, altNames, flags, outContext, outValues);
        try {
            connection.call(call, null);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Same result convention as createTunnel; the login string is sent through ConformantString.
     */
    public final int authorizeTunnel(ContextHandle context, String loginString)
            throws IOException, InterruptedException {
        AuthorizeTunnelCall call = new AuthorizeTunnelCall(context, loginString);
        try {
            connection.call(call, null);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Request with index 8: sends only the context and reads back the return value.
     */
    static final class CloseTunnelCall extends IndexedValue {
        private ContextHandle context;

        @Override
        public final int getIndex() {
            return 8;
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 4);
            index = buf.buffer.getInt();
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
        }

        CloseTunnelCall(ContextHandle context) {
            this.context = context;
        }
    }

    /**
     * Returns 0 on success and ignores the decoded return value; a fault still yields its error
     * code. The stream is passed on to connection.call.
     */
    public final int closeTunnel(ContextHandle context, QueuedInputStream stream) throws IOException, InterruptedException {
        CloseTunnelCall call = new CloseTunnelCall(context);
        try {
            connection.call(call, stream);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return 0;
    }

    /**
     * Request with index 9: sends the context and a length-prefixed slice of data.
     */
    static final class SendToServerCall extends IndexedValue {
        private ContextHandle context;
        private int offset;
        private int length;
        private byte[] data;

        @Override
        public final int getIndex() {
            return 9;
        }

        SendToServerCall(ContextHandle context, byte[] data, int offset, int length) {
            this.context = context;
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
            // totalLength counts the 4-byte length word plus the data: 10 data bytes give 14.
            int totalLength = length + 4;

            // The payload words are written big-endian, unlike the rest of the request; the
            // previous byte order is restored at the end so later writes use it again.
            ByteOrder currentOrder = buf.buffer.order();
            buf.buffer.order(ByteOrder.BIG_ENDIAN);
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(totalLength);

            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(1);

            int length = this.length;
            alignBuffer(buf, 4);
            buf.ensureCapacity(4);
            buf.buffer.putInt(length);

            // The raw bytes data[offset] to data[offset + length - 1] are copied without trailing
            // alignment.
            buf.ensureCapacity(length);
            buf.buffer.put(data, offset, length);

            buf.buffer.order(currentOrder);
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 4);

            index = buf.buffer.getInt();
        }
    }

    /**
     * Same result convention as createTunnel.
     */
    public final int sendToServer(ContextHandle context, byte[] data, int offset, int length) throws IOException, InterruptedException {
        SendToServerCall call = new SendToServerCall(context, data, offset, length);
        try {
            connection.call(call, null);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Request with index 7: sends only the context and reads back the return value.
     */
    static final class CreateChannelCall extends IndexedValue {
        private ContextHandle context;

        @Override
        public final int getIndex() {
            return 7;
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 4);
            index = buf.buffer.getInt();
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
        }

        public CreateChannelCall(ContextHandle context) {
            this.context = context;
        }
    }

    /**
     * Returns the decoded return value or the fault's error code; the stream is passed on to
     * connection.call.
     */
    public final int createChannel(ContextHandle contextHandle, NullDataSink stream) throws IOException, InterruptedException {
        CreateChannelCall call = new CreateChannelCall(contextHandle);
        try {
            connection.call(call, stream);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Request with index 6: sends only the context and reads back the return value.
     */
    static final class SetupPipeCall extends IndexedValue {
        private ContextHandle context;

        @Override
        public final int getIndex() {
            return 6;
        }

        @Override
        public final void read(RpcBuffer buf) {
            alignBuffer(buf, 4);
            index = buf.buffer.getInt();
        }

        @Override
        public final void write(RpcBuffer buf) {
            context.write(buf);
        }

        public SetupPipeCall(ContextHandle context) {
            this.context = context;
        }
    }

    /**
     * Returns the decoded return value or the fault's error code; the stream is passed on to
     * connection.call.
     */
    public final int setupReceivePipe(ContextHandle contextHandle, NullChunkSink stream) throws IOException, InterruptedException {
        SetupPipeCall call = new SetupPipeCall(contextHandle);
        try {
            connection.call(call, stream);
        } catch (RpcFaultException ex) {
            return ex.mErrorCode;
        }
        return call.index;
    }

    /**
     * Component and packet identifiers written to the wire unchanged and compared exactly on
     * decode.
     */
    private final static int Component = 21586;
    private final static int ContextPacket = 17746;
    private final static int TSG_PACKET_TYPE_VERSIONCAPS = 22083;
    private final static int TSG_PACKET_TYPE_REAUTH = 20818;
    private final static int TSG_PACKET_TYPE_MSG_RESPONSE = 20562;
    private final static int TsgCapabilityNap = 0x00000001;
}
