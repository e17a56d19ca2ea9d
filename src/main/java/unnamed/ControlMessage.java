/*
 * Turns an XML control message, read from the buffer as a Unicode string, into a message object
 * chosen by the root element's NAME attribute. A static table maps each known name to a prototype;
 * parseMessage asks that prototype for a new instance and lets the instance read its fields
 * through parseXml. Subclasses override write and handle; the base versions return 0 and do
 * nothing.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public abstract class ControlMessage {
    private static final HashMap handlers;

    static {
        handlers = new HashMap();
        handlers.put("FILEXFER", new FileTransferRejectMessage());
        handlers.put("ACCEPTRC", new ControlRequestState());
        handlers.put("DENIEDRC", new ControlResetHandler());
        handlers.put("ESCRC", new ReleaseControlCommand2());
        handlers.put("REJECTRC", new RejectControlMessage());
        handlers.put("TAKECONTROL", new ReleaseControlCommand());
    }

    @Override
    public Object clone() {
        // Copies are fresh instances from newInstance, not field-by-field clones.
        return newInstance();
    }

    public abstract ControlMessage newInstance();

    protected void parseXml(Element element) {
    }

    public static ControlMessage parseMessage(ReceivingBuffer reader, int offset, int length) {
        String xml = reader.getUnicodeString(offset, length);
        Document document;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities in remote messages resolve to nothing
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Any parser setup or parse failure surfaces unchecked, so callers never get a partial
            // message.
            throw new RuntimeException(e);
        }
        Element root = document.getDocumentElement();
        String name = root.getAttribute("NAME");
        // Names not in the table, including a root with no NAME attribute, make the method return
        // null.
        ControlMessage template = (ControlMessage) handlers.get(name);
        if (template != null) {
            // A new instance per call keeps parseXml from writing into the shared prototype.
            ControlMessage msg = template.newInstance();
            msg.parseXml(root);
            return msg;
        }
        return null;
    }

    public int write(GrowableByteBuffer writer) {
        return 0;
    }

    public void handle(SessionControlChannel channel) {
    }
}
