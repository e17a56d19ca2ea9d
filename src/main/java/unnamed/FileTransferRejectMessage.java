/*
 * Control message that reads a file's name, size and channel id from XML attributes and, when
 * handled, answers on that channel with the Unicode text FILEXFERREJECT.
 */
package unnamed;

import com.fenreto.rdplib.remoteassistance.SessionControlChannel;

import org.w3c.dom.Element;

public final class FileTransferRejectMessage extends ControlMessage {

	private String channelId;
	private String fileName;
	private long fileSize;

	public FileTransferRejectMessage() {
	}

	@Override
	public final Object clone() {
		// Returns a fresh empty instance, not a copy of the parsed fields.
		return new FileTransferRejectMessage();
	}

	@Override
	public final ControlMessage newInstance() {
		return new FileTransferRejectMessage();
	}

	@Override
	protected final void parseXml(Element element) {
		fileName = element.getAttribute("FILENAME");
		String strFileSize = element.getAttribute("FILESIZE");
		// getAttribute gives an empty string for a missing attribute, so the size stays 0 then.
		// Long.decode also accepts "0x1F" or "#1F", and throws NumberFormatException on other
		// text.
		fileSize = (long) 0;
		if (strFileSize.length() > 0) {
			fileSize = Long.decode(strFileSize);
		}
		channelId = element.getAttribute("CHANNELID");
	}

	@Override
	public final void handle(SessionControlChannel controlChannel) {
		FxAcknowledgePdu dvcPDU = new FxAcknowledgePdu(channelId, controlChannel.channel);
		GrowableByteBuffer packetData = new GrowableByteBuffer(128);
		int offset2 = FixedStringWriter.writeUnicodeString(packetData, "FILEXFERREJECT", 0, false);

		dvcPDU.parent.sendMessage(dvcPDU.name, packetData, offset2, offset2 + 0);
	}
}
