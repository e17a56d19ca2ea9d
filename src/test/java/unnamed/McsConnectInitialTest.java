package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class McsConnectInitialTest {
    private static String written(DerObject.DomainParameters parameters) {
        GrowableByteBuffer buffer = new GrowableByteBuffer(128);
        int length = parameters.write(buffer, 0);
        StringBuilder text = new StringBuilder();
        for (int i = buffer.buffer.capacity() - length; i < buffer.buffer.capacity(); i++) {
            text.append(String.format("%02x", buffer.buffer.get(i) & 0xff));
        }
        return text.toString();
    }

    @Test
    public void domainParametersMatchTheConnectInitialExample() {
        // MS-RDPBCGR 4.1.3: targetParameters, minimumParameters, maximumParameters
        assertEquals("3019020122020102020100020101020100020101" + "0202ffff020102", written(DerObject.TARGET_PARAMETERS));
        assertEquals("3019020101020101020101020101020100020101" + "02020420020102", written(DerObject.VERSION_TWO));
        assertEquals("301c0202ffff0202fc170202ffff020101020100020101" + "0202ffff020102", written(DerObject.NO_LIMIT));
    }
}
