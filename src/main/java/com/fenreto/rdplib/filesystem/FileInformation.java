/*
 * Defines the information-class codes for directory listings and the single apply call, which
 * writes one entry and returns the advanced offset.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public interface FileInformation {
    int FileDirectoryInformation    = 0x00000001;
    int FileFullDirectoryInformation= 0x00000002;
    int FileBothDirectoryInformation= 0x00000003;
    int FileNamesInformation        = 0x0000000C;

    int apply(SendingBuffer sendingBuffer, int offset);
}
