/*
 * Handles a version 0 packet by calling the channel's callbacks.onEvent().
 */
package unnamed;

public final class ProtocolV0Handler extends PacketHandler
{
  @Override
  public final void handle( final ControlVirtualChannel virtualChannel)
  {
    virtualChannel.callbacks.onEvent();
  }
}
