/*
 * Serializes time zone data in this sequence: the daylight bias, the daylight SystemTime and the
 * daylight name, then the same three for standard time, then a final bias. Each part advances the
 * offset by its width first.
 */
package com.fenreto.rdplib;

public class TimeZoneInformation {
    int mDaylightBias = 0;
    SystemTime mDaylightDate = new SystemTime();
    String mDaylightName = "";

    int mStandardBias = 0;
    SystemTime mStandardDate = new SystemTime();
    String mStandardName = "";

    int mBias = 0;

    public int apply(SendingBuffer buffer, int offset)
    {
        int new_offset = offset;

        //DaylightBias
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, mDaylightBias);

        //DaylightDate, then 64 bytes of DaylightName
        new_offset += mDaylightDate.apply(buffer, new_offset) - new_offset + 64;
        buffer.setUnicodeStringTruncated(new_offset, mDaylightName, 32);

        //StandardBias
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, mStandardBias);

        //StandardDate, then 64 bytes of StandardName
        new_offset += mStandardDate.apply(buffer, new_offset) - new_offset + 64;
        buffer.setUnicodeStringTruncated(new_offset, mStandardName, 32);

        //Bias
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, mBias);

        return new_offset;
    }
}
