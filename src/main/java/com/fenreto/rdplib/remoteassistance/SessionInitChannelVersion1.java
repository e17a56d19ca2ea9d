/*
 * Drives the first version of the session setup exchange on a remote assistance channel. The
 * constructor derives an encoded password; onControlGranted sends a version packet and the
 * credentials and moves to SENT_AUTHENTICATE; a zero status reply then sends the session id, moves
 * to CONNECTED and tells the session about the login. A nonzero status or a revoked control ends
 * the session by throwing RdplibException.
 */
package com.fenreto.rdplib.remoteassistance;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.NativeRc4Algorithm;
import com.fenreto.rdplib.RdplibException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppGlobals;
import unnamed.ByteSink;
import unnamed.ControlChannelHandler;
import unnamed.ControlValuePacket;
import unnamed.HexUtil;
import unnamed.IntRecord;
import unnamed.RemoteAssistanceChannel;
import unnamed.Rc4Cipher;
import unnamed.SessionEngineFactory;
import unnamed.StringListBlock;
import unnamed.StringRecord;

public final class SessionInitChannelVersion1 extends ControlChannelHandler {

    enum State {

        INITIAL,
        SENT_AUTHENTICATE,
        CONNECTED
    }

    private State state = State.INITIAL;

    private final String userName;
    private final String sessionId;
    /**
     * Null when the password is empty, which leaves PASS out of the credentials block.
     */
    private final String encodedPassword;

    public SessionInitChannelVersion1(RemoteAssistanceChannel channel, String saltStr,
            String sessionId, String password, String userName) {
        super(channel);
        this.userName = userName;
        this.sessionId = sessionId;
        if (password.length() > 0) {
            byte[] saltByte;
            try {
                saltByte = saltStr.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
            // The key is the 16-byte MD5 digest of the salt's UTF-16LE bytes.
            md5.update(saltByte);

            byte[] key = md5.digest();

            ByteSink.ByteSinkNested factory = AppGlobals.callback;
            ByteSink rc4;
            // Picks one of two ByteSink implementations by device type; both are fed the same key
            // and data.
            if (App.isNotTvDevice()) {
                rc4 = new NativeRc4Algorithm();
            } else {
                rc4 = new Rc4Cipher();
            }
            rc4.writeBytes(key, key.length);

            byte[] passwordBytes;
            try {
                passwordBytes = password.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            // Builds a 4-byte little-endian length prefix followed by the password bytes; for "ab"
            // (4 bytes in UTF-16LE) the prefix is 04 00 00 00 and the buffer is 8 bytes long.
            int length = passwordBytes.length;
            byte[] bufferAux = new byte[4 + passwordBytes.length];
            bufferAux[0] = (byte) (length & 0xFF);
            bufferAux[1] = (byte) ((length >> 8) & 0xFF);
            bufferAux[2] = (byte) ((length >> 16) & 0xFF);
            bufferAux[3] = (byte) ((length >> 24) & 0xFF);
            System.arraycopy(passwordBytes, 0, bufferAux, 4, length);
            // Same array as source and destination, so the transformed bytes replace the plain
            // ones before being encoded to text and upper-cased.
            rc4.transferBytes(bufferAux, 0, bufferAux, 0, bufferAux.length);
            encodedPassword = (new String(HexUtil.encode(bufferAux))).toUpperCase();
        } else {
            encodedPassword = null;
        }
    }

    @Override
    public final void onControlGranted() {
        ControlValuePacket controlValuePacket = new ControlValuePacket();
        // Values 1 and 2 are the same pair that onControlValue requires from the other side.
        controlValuePacket.flagsA = 1;
        controlValuePacket.flagsB = 2;
        sendMessage(controlValuePacket);

        StringListBlock sb = new StringListBlock();
        sb.text = sessionId;
        // The block carries the session id as its text and the user name, plus PASS only when a
        // password was given.
        sb.items.add("NAME=" + userName);
        if (encodedPassword != null) {
            sb.items.add("PASS=" + encodedPassword);
        }
        sendMessage(sb);

        state = State.SENT_AUTHENTICATE;
    }

    @Override
    public final void onControlValue(ControlValuePacket versionPacket) {
        if (versionPacket.flagsA != 1 || versionPacket.flagsB != 2) {
            // Incompatible version.
            sendMessage(new IntRecord((byte) 0));
        }
    }

    @Override
    public final void onIntRecord(IntRecord statusPacket) throws RdplibException {
        // Any nonzero status ends the session in every state, with the message looked up for that
        // value.
        if (statusPacket.value != 0) {
            throw new RdplibException(SessionEngineFactory.getErrorMessage(statusPacket.value));
        }
        switch (state) {
            // A zero status is acted on only while SENT_AUTHENTICATE; in any other state it is
            // ignored, so a second zero reply cannot send the session id again.
            case SENT_AUTHENTICATE: {
                StringRecord connectSessionPacket = new StringRecord();
                connectSessionPacket.text = sessionId;
                sendMessage(connectSessionPacket);

                State newState = State.CONNECTED;
                if (state != newState) {
                    state = newState;

                    switch (state) {

                        case CONNECTED: {
                            // onLogin is called only when a session object is attached to the
                            // channel.
                            if (channel.session != null) {
                                channel.session.onLogin();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }

            default:
        }
    }

    @Override
    public final void onControlRevoked() throws RdplibException {
        System.out.println("Received the REMOTEDESKTOP_CTL_DISCONNECT_PACKET from the novice.");
        throw new RdplibException("The user on the remote computer has disconnected.");
    }

    @Override
    public final boolean isReady() {
        return state == State.CONNECTED;
    }

}
