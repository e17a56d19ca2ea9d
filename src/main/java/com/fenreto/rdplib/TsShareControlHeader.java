/*
 * Writes and parses the share control header: a total length, a packed pduType word holding type
 * and protocol version, and a PDU source. Apply writes the source, then pduType, then the length.
 * Extract reads length, pduType and then source, and rejects any other protocol version.
 */
package com.fenreto.rdplib;

public class TsShareControlHeader {
    public static final int TS_PROTOCOL_VERSION = 1;
    public static final int PDUTYPE_DEMANDACTIVEPDU = 1;
    public static final int PDUTYPE_CONFIRMACTIVEPDU = 3;
    public static final int PDUTYPE_DATAPDU = 7;
    public static final int PDUTYPE_DEACTIVATEALLPDU = 6;
    public static final int PDUTYPE_SERVER_REDIR_PKT = 10;

    int _totalLength = 0;
    int _type = 0;
    int _pduSource = 0;

    public int Apply(SendingBuffer buffer, int offset, int length) throws RdplibException
    {
        int new_offset = offset;

        new_offset += 2;
        buffer.set16LsbFirst(new_offset, _pduSource);

        int versionLow=TS_PROTOCOL_VERSION;
        int versionHigh=0;
        int padding=0;
        // The low 4 bits hold the type and bits 4 to 7 hold the version, so a data PDU packs as 7
        // | (1 << 4) = 0x17.
        int pduType = (_type & 0xf) | ((versionLow & 0xf) << 4) | ((versionHigh & 0xff)<<8) | padding;        
        //Type
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, pduType);

        new_offset += 2;
        // The declared total is the 6 bytes this header moved plus the caller's length, so a
        // length of 10 gives 16.
        int declaredLength = new_offset - offset + length;

        buffer.set16LsbFirst(new_offset, declaredLength);

        return new_offset;
    }

    public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException
    {
        int new_offset = offset;

        //totalLength
        _totalLength = buffer.get16LsbFirst(new_offset);
        new_offset += 2;

        //pduType
        int pduType = buffer.get16LsbFirst(new_offset);
        new_offset += 2;

        _type = pduType & 0xf;
        int versionLow = (pduType >> 4) & 0xf;
        int versionHigh = (pduType >> 8) & 0xff;

        // Only version 1 with a zero high byte is accepted; anything else aborts the parse.
        if ((versionLow != TS_PROTOCOL_VERSION) || (versionHigh != 0))
        {
            throw new RdplibException("Incorrect protocol version in TS_SHARECONTROLHEADER");
        }

        //pduSource is read only if totalLength leaves room for it
        if(new_offset < (_totalLength + offset))
        {
            _pduSource = buffer.get16LsbFirst(new_offset);
            new_offset+=2;
        }
        return new_offset;
    }
}
