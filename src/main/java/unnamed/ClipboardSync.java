/*
 * Bridges the Android text clipboard and a VNC engine in both directions. send puts text into the
 * local clipboard, and sendClipboardToServer reads the local clipboard, encodes it as ASCII and
 * hands the engine a type 6 message. The engineRef field, inherited from VncMessageSender, must be
 * set before anything can be sent.
 */
package unnamed;

import android.text.ClipboardManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;

import vnc.VncClientEngine;

public final class ClipboardSync extends VncMessageSender {
    private final ClipboardManager clipboardManager;

    public ClipboardSync(ClipboardManager clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    /**
     * Puts the given text into the local clipboard; nothing is written to the network here.
     */
    @Override
    public final void send(String cutText) {
        clipboardManager.setText(cutText);
    }

    public final void sendClipboardToServer() throws IOException, InterruptedException
    {
        // Returns silently when there is no engine, no clipboard text, or the engine is not ready.
        if (engineRef == null)
            return;
        if (!clipboardManager.hasText())
            return;
        CharSequence text = clipboardManager.getText();
        if (text == null)
            return;
        String cutText = text.toString();
        VncClientEngine engine = engineRef.engine;
        if (!engine.ready)
            return;
        // Text the ASCII encoder cannot encode is logged and dropped instead of being sent.
        if (!engine.asciiEncoder.canEncode(cutText)) {
            System.err.println("VncClientEngine.setClipboardText unable to encode the clipboard text to ASCII");
            return;
        }
        ByteBuffer encoded;
        try {
            encoded = engine.asciiEncoder.encode(CharBuffer.wrap(cutText));
        }
        catch (CharacterCodingException e) {
            throw new RuntimeException(e);
        }
        // Text bytes, then their length, then message type 6
        GrowableByteBuffer message = new GrowableByteBuffer(128);
        // For a 5-byte text, index is 5 after the bytes, 9 after the length and 13 at the type
        // byte, and 13 is passed to sendBuffer for both arguments.
        int length = encoded.limit();
        int index = length;
        message.putBytes(length, encoded.array(), encoded.arrayOffset(), length);
        index += 4;
        message.putIntBigEndian(index, length);
        index += 4;
        message.putByte(index, 6);
        engine.sendBuffer(message, index, index);
    }

}
