/*
 * Declares the handle operations without implementing them. Status goes back as the return value,
 * and any payload is written into the passed reply object.
 */
package unnamed;

/**
 * The file operations on one handle of a redirected drive. Each int result is an NTSTATUS.
 */
public abstract class GraphicsRenderer {

    public abstract int setDeletePending();

    public abstract int queryDirectory(IdNamePair fsInformationClass, NestedPduWriter reply);

    public abstract int rename(StringFieldBlock destinationFile);

    public abstract int queryVolumeInformation(IndexRange request, PrefixedPayloadPdu reply);

    public abstract int create(ConnectionState request);

    public abstract int setBasicInformation(TimeInfo times);

    public abstract int queryInformation(IntPair3 fileInformation, WrappedPdu reply);

    public abstract int write(long offset, int length, byte[] data, int bufOffset);

    /**
     * read fills data starting at bufOffset and reports the count through bytesRead, because the
     * int result carries only the status.
     */
    public abstract int read(long offset, int length, byte[] data, int bufOffset, int[] bytesRead);

    public abstract void close();
}
