/*
 * Defines file information class codes and the contract for their records: apply writes one, parse
 * reads one, and beProcessed hands it to an RdpFile. For apply and parse the returned int is the
 * advanced offset.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public interface InformationData {
    int FileBasicInformation        =0x00000004;
    int FileStandardInformation     =0x00000005;
    int FileDispositionInformation  =0x0000000D;
    int FileRenameInformation       =0x0000000A;
    int FileAllocationInformation   =0x00000013;
    int FileEndOfFileInformation    =0x00000014;
    int FileAttributeTagInformation =0x00000023;

    int apply(SendingBuffer sendingBuffer, int offset);

    int parse(ReceivingBuffer receivingBuffer, int offset);

    int beProcessed(RdpFile rdpFile);
}
