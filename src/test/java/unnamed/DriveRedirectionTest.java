package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drive redirection answered from a temporary folder: the create, read, write and
 * query-directory requests of MS-RDPEFS as the rdpdr channel hands them to a device handle.
 */
public class DriveRedirectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ConnectionState createRequest(String name, int disposition, int access) {
        ConnectionState irp = new ConnectionState();
        irp.name = name;
        irp.width = disposition;
        irp.flags = access;
        return irp;
    }

    @Test
    public void readsAndWritesFiles() throws Exception {
        Files.write(new File(folder.getRoot(), "hello.txt").toPath(), "Hello, drive".getBytes(StandardCharsets.US_ASCII));
        String root = folder.getRoot().getPath();

        // FILE_OPEN with GENERIC_READ, then a read of 64 bytes from offset 7.
        StatFsVolumeStatsSource reader = new StatFsVolumeStatsSource(root);
        assertEquals(0, reader.create(createRequest("\\hello.txt", 1, 0x80000000)));
        byte[] data = new byte[64];
        int[] read = new int[1];
        assertEquals(0, reader.read(7, 64, data, 0, read));
        assertEquals("drive", new String(data, 0, read[0], StandardCharsets.US_ASCII));
        reader.close();

        // FILE_CREATE with GENERIC_WRITE, a write at offset 0, then close.
        StatFsVolumeStatsSource writer = new StatFsVolumeStatsSource(root);
        assertEquals(0, writer.create(createRequest("\\new.txt", 2, 0x40000000)));
        byte[] text = "written".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, writer.write(0, text.length, text, 0));
        writer.close();
        assertArrayEquals(text, Files.readAllBytes(new File(folder.getRoot(), "new.txt").toPath()));

        // FILE_CREATE of a name that exists fails with STATUS_OBJECT_NAME_COLLISION, and ".."
        // never leaves the shared folder.
        assertEquals(0xC0000035, new StatFsVolumeStatsSource(root).create(createRequest("\\new.txt", 2, 0x40000000)));
        assertEquals(0xC000000D, new StatFsVolumeStatsSource(root).create(createRequest("\\..\\x", 1, 0x80000000)));
    }

    @Test
    public void listsDirectoryEntries() throws Exception {
        File file = new File(folder.getRoot(), "a.txt");
        Files.write(file.toPath(), new byte[12]);
        StatFsVolumeStatsSource dir = new StatFsVolumeStatsSource(folder.getRoot().getPath());
        assertEquals(0, dir.create(createRequest("\\", 1, 0)));

        // IRP_MN_QUERY_DIRECTORY with FileDirectoryInformation (1) and the pattern "*".
        IdNamePair query = new IdNamePair();
        query.id = 1;
        query.name = "\\*";
        NestedPduWriter reply = new NestedPduWriter();
        assertEquals(0, dir.queryDirectory(query, reply));

        GrowableByteBuffer out = new GrowableByteBuffer(128);
        int length = reply.writePadding(out);
        ByteBuffer b = ByteBuffer.wrap(out.buffer.array(), out.buffer.capacity() - length, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        long fileTime = (file.lastModified() + 11644473600000L) * 10000L;
        // Length, then FILE_DIRECTORY_INFORMATION: NextEntryOffset, FileIndex, four times,
        // EndOfFile, AllocationSize, FileAttributes, FileNameLength, FileName.
        assertEquals(64 + 10, b.getInt(0));
        assertEquals(0, b.getInt(4));
        assertEquals(0, b.getInt(8));
        for (int i = 0; i < 4; i++) {
            assertEquals(fileTime, b.getLong(12 + 8 * i));
        }
        assertEquals(12, b.getLong(44));
        assertEquals(12, b.getLong(52));
        assertEquals(10, b.getInt(64));
        assertEquals("a.txt", new String(out.buffer.array(), out.buffer.capacity() - length + 68, 10, StandardCharsets.UTF_16LE));
        assertEquals(4 + 64 + 10, length);

        // The enumeration goes on from where it stopped: no more files.
        query.name = null;
        assertEquals(0x80000006, dir.queryDirectory(query, new NestedPduWriter()));

        // A star matches no characters too: "a.txt*" lists a.txt itself.
        StatFsVolumeStatsSource prefix = new StatFsVolumeStatsSource(folder.getRoot().getPath());
        assertEquals(0, prefix.create(createRequest("\\", 1, 0)));
        query.name = "\\a.txt*";
        assertEquals(0, prefix.queryDirectory(query, new NestedPduWriter()));
    }
}
