/*
 * Serializes eight date and time fields as 16-bit values, least significant byte first. The offset
 * advances by 2 before each write, so a call moves it by 16 bytes and returns the offset of the
 * last field written.
 */
package com.fenreto.rdplib;

public class SystemTime {
    /**
     * All fields default to 0, so a SystemTime that is never filled in writes eight zero values.
     */
    int mMilliseconds = 0;
    int mSecond = 0;
    int mMinute = 0;
    int mHour = 0;
    int mDay = 0;
    int mDayOfWeek = 0;
    int mMonth = 0;
    int mYear = 0;

    public int apply(SendingBuffer buffer, int offset)
    {
        int new_offset = offset;
        //wMilliseconds
        new_offset+= 2;
        buffer.set16LsbFirst(new_offset, mMilliseconds);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mSecond);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mMinute);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mHour);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mDay);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mDayOfWeek);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mMonth);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, mYear);

        return new_offset;
    }
}
