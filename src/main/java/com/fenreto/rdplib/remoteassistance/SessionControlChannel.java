/*
 * Handles the remote assistance control channel: every received chunk is parsed into a
 * ControlMessage, which then acts on this handler. The state field starts at INITIAL; this code
 * never changes it.
 */
package com.fenreto.rdplib.remoteassistance;

import unnamed.ControlMessage;
import unnamed.ReceivingBuffer;
import unnamed.RemoteAssistanceChannel;

public class SessionControlChannel extends RemoteAssistanceChannel.ChannelHandler {

    public enum ControlState {

        INITIAL, REQUEST_CONTROL_SENT, CONTROLLING,
    }

    public final RemoteAssistanceChannel channel;
    public ControlState state = ControlState.INITIAL;

    public SessionControlChannel(RemoteAssistanceChannel channel) {
        this.channel = channel;
    }

    @Override
    public final String getName() {
        return "71";
    }

    @Override
    public final void handle(ReceivingBuffer pr, int size, int fragmentFlags) {
        // A null result leaves nothing to dispatch, so the chunk is dropped.
        ControlMessage msg = ControlMessage.parseMessage(pr, size, fragmentFlags);
        if (msg == null) {
            return;
        }
        msg.handle(this);
    }

}
