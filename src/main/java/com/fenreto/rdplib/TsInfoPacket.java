/*
 * Builds the client info packet: logon strings, flags, code page and extended info such as the
 * auto-reconnect cookie, performance flags and client time zone. Apply calls applyExtraInfo first,
 * then continues from its offset with the five strings, their five byte counts, the flags and
 * finally the code page. Every field advances the offset by its width before it is written. The
 * INFO_UNICODE bit of _flags decides whether the strings take two bytes or one byte per character.
 */
package com.fenreto.rdplib;

public class TsInfoPacket {
    public static final int INFO_MOUSE = 0x00000001;
    public static final int INFO_DISABLECTRLALTDEL = 0x00000002;
    public static final int INFO_AUTOLOGON = 0x00000008;
    public static final int INFO_UNICODE = 0x00000010;
    public static final int INFO_MAXIMIZESHELL = 0x00000020;
    public static final int INFO_LOGONNOTIFY = 0x00000040;
    public static final int INFO_COMPRESSION = 0x00000080;
    /**
     * The PACKET_COMPR_TYPE_* values run 0 to 3 as an enumeration rather than as single bits like
     * the INFO_* masks around them.
     */
    public static final int PACKET_COMPR_TYPE_8K = 0x0;
    public static final int PACKET_COMPR_TYPE_64K = 0x01;
    public static final int PACKET_COMPR_TYPE_RDP6 = 0x2;
    public static final int PACKET_COMPR_TYPE_RDP62 = 0x3;
    public static final int INFO_ENABLEWINDOWSKEY  = 0x00000100;
    public static final int INFO_REMOTECONSOLEAUDIO = 0x00002000;
    public static final int INFO_FORCE_ENCRYPTED_CS_PDU  = 0x00004000;
    public static final int INFO_RAIL = 0x00008000;
    public static final int INFO_LOGONERRORS = 0x00010000;
    public static final int INFO_MOUSE_HAS_WHEEL = 0x00020000;
    public static final int INFO_PASSWORD_IS_SC_PIN = 0x00040000;
    public static final int INFO_USING_SAVED_CREDS = 0x00100000;

    public int _codePage = 0;
    /**
     * Mask of the INFO_* constants. INFO_UNICODE selects the string branch in Apply, and the whole
     * mask is also written out as the flags field.
     */
    public int _flags = 0;
    public String _domain = "";
    public String _userName = "";
    public String _password = "";
    public String _alternateShell = "";
    public String _workingDir = "";

    //clientAutoReconnectPacket
    public ClientAutoReconnectPacket mClientAutoReconnectPacket = null;

    //performanceFlags
    public static final int PERF_DISABLE_WALLPAPER          = 0x00000001;
    public static final int PERF_DISABLE_FULLWINDOWDRAG     = 0x00000002;
    public static final int PERF_DISABLE_MENUANIMATIONS     = 0x00000004;
    public static final int PERF_DISABLE_THEMING            = 0x00000008;
    public static final int PERF_RESERVED1                  = 0x00000010;
    public static final int PERF_DISABLE_CURSOR_SHADOW      = 0x00000020;
    public static final int PERF_DISABLE_CURSORSETTINGS     = 0x00000040;
    public static final int PERF_ENABLE_FONT_SMOOTHING      = 0x00000080;
    public static final int PERF_ENABLE_DESKTOP_COMPOSITION = 0x00000100;
    public static final int PERF_RESERVED2                  = 0x80000000;

    /**
     * Mask of the PERF_* bits above, written unchanged by applyExtraInfo. For example,
     * PERF_DISABLE_WALLPAPER | PERF_DISABLE_THEMING = 0x9.
     */
    public int mPerformanceFlags = 0;

    //clientTimeZone
    TimeZoneInformation mClientTimeZone = new TimeZoneInformation();

    public int Apply(SendingBuffer buffer, int offset) {
        int new_offset = offset;
        // The extended info goes first, and the string section continues from the offset it
        // returns.
        new_offset = applyExtraInfo(buffer, new_offset);

        // Both branches write the same five strings and five counts in the same sequence; they
        // differ only in bytes per character.
        if ((_flags & INFO_UNICODE) != 0) {
            //WorkingDir
            //+1 character for the null terminator
            new_offset += (_workingDir.length() + 1) * 2;
            buffer.setUnicodeString(new_offset, _workingDir);
            //Alternate Shell
            new_offset += (_alternateShell.length() + 1) * 2;
            buffer.setUnicodeString(new_offset, _alternateShell);
            //PassWord
            new_offset += (_password.length() + 1) * 2;
            buffer.setUnicodeString(new_offset, _password);
            //User Name
            new_offset += (_userName.length() + 1) * 2;
            buffer.setUnicodeString(new_offset, _userName);
            //Domain
            new_offset += (_domain.length() + 1) * 2;
            buffer.setUnicodeString(new_offset, _domain);

            //CB Working Dir
            new_offset += 2;
            // The counts give bytes without the terminator, so "user" yields 8 while its field
            // spans 10.
            buffer.set16LsbFirst(new_offset, _workingDir.length() * 2);
            //CB Alternate Shell
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _alternateShell.length() * 2);
            //CB Password
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _password.length() * 2);
            //CB UserName
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _userName.length() * 2);
            //CB Domain
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _domain.length() * 2);
        }
        else {
            //WorkingDir
            //+1 character for the null terminator
            new_offset += _workingDir.length() + 1;
            buffer.setAsciiString(new_offset, _workingDir);
            //Alternate Shell
            new_offset += _alternateShell.length() + 1;
            buffer.setAsciiString(new_offset, _alternateShell);
            //PassWord
            new_offset += _password.length() + 1;
            buffer.setAsciiString(new_offset, _password);
            //User Name
            new_offset += _userName.length() + 1;
            buffer.setAsciiString(new_offset, _userName);
            //Domain
            new_offset += _domain.length() + 1;
            buffer.setAsciiString(new_offset, _domain);

            //CB Working Dir
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _workingDir.length());
            //CB Alternate Shell
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _alternateShell.length());
            //CB Password
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _password.length());
            //CB UserName
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _userName.length());
            //CB Domain
            new_offset += 2;
            buffer.set16LsbFirst(new_offset, _domain.length());
        }
        //Flags
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, _flags);
        //Code Page
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, _codePage);
        // Returns the offset of the code page, the last field written.
        return new_offset;
    }

    /**
     * Writes the extended info fields and returns the offset of the last one, which Apply uses as
     * its starting point.
     */
    private int applyExtraInfo(SendingBuffer buffer, int offset) {
        int new_offset = offset;
        //two 16-bit fields left unwritten
        new_offset += 2;
        new_offset += 2;
        //autoReconnectCookie
        int offsetBeforeAutoReconnectCookie = new_offset;
        if (mClientAutoReconnectPacket != null){
            new_offset = mClientAutoReconnectPacket.apply(buffer, new_offset);
        }
        // This is 0 with no packet; otherwise it is whatever span apply consumed.
        int cbAutoReconnectLen = new_offset - offsetBeforeAutoReconnectCookie;
        //cbAutoReconnectLen
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, cbAutoReconnectLen);
        //performanceFlags
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, mPerformanceFlags);
        //clientSessionId
        new_offset += 4;
        // The session id is always written as 0.
        buffer.set32LsbFirst(new_offset, 0);
        //clientTimeZone
        new_offset += mClientTimeZone.apply(buffer, new_offset) - new_offset + 2;
        // Two 16-bit zeros follow the time zone: the first is written here, and the second after
        // another 2-byte advance.
        buffer.set16LsbFirst(new_offset, 0);
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, 0);
        //clientAddressFamily
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, 2);
        return new_offset;
    }
}
