/*
 * Pairs a server auto-reconnect packet with session info; both stay null until a caller assigns
 * them.
 */
package unnamed;

import com.fenreto.rdplib.ServerAutoReconnectPacket;

public final class ReconnectInfo {
   public ServerAutoReconnectPacket autoReconnectPacket;
   public Position sessionInfo;

   public ReconnectInfo() {
      this.autoReconnectPacket = null;
      this.sessionInfo = null;
   }
}
