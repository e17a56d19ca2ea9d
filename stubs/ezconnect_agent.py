#!/usr/bin/python3
"""Stand-in for the EzConnect agent of a remote computer (no package serves one).

It signs in to the user's XMPP account under its own resource (slixmpp), announces the computer in
its presence, accepts XEP-0047 in-band bytestreams from the user's other resources that name a
service, relays each to the local RDP or VNC server, and leaves with unavailable presence on
SIGTERM. The protocol is the one rdpjni's p2p.c speaks (the app's P2P natives):

  presence from <account>/<computer id>:
    <computer xmlns='urn:x-ezconnect' name='<shown name>' services='rdp vnc'/>
  stream open (iq set to that full JID):
    <open xmlns='http://jabber.org/protocol/ibb' sid=.. block-size=.. stanza='iq'>
      <service xmlns='urn:x-ezconnect' name='rdp|vnc'/></open>

usage: ezconnect_agent.py JID PASSWORD SERVER:PORT NAME rdp=HOST:PORT vnc=HOST:PORT
"""
import asyncio
import logging
import signal
import ssl
import sys
import xml.etree.ElementTree as ET

import slixmpp
from slixmpp.exceptions import XMPPError

NS = 'urn:x-ezconnect'


class Agent(slixmpp.ClientXMPP):
    def __init__(self, jid, password, name, targets):
        super().__init__(jid, password)
        self.name = name
        self.targets = targets
        self.relays = {}
        self.register_plugin('xep_0030')
        self.register_plugin('xep_0047', {'max_block_size': 65535})
        self['xep_0047'].api.register(self.authorize, 'authorized')
        # the test host's certificate is self-signed
        self.ssl_context.check_hostname = False
        self.ssl_context.verify_mode = ssl.CERT_NONE
        self.add_event_handler('session_start', self.start)
        self.add_event_handler('ibb_stream_start', self.stream_start)
        self.add_event_handler('ibb_stream_data', self.stream_data)
        self.add_event_handler('ibb_stream_end', self.stream_end)
        self.add_event_handler('presence_unavailable', self.peer_left)

    async def start(self, event):
        presence = self.make_presence()
        computer = ET.Element('{%s}computer' % NS, name=self.name, services=' '.join(self.targets))
        presence.append(computer)
        presence.send()

    async def authorize(self, jid, sid, ifrom, iq):
        """Accepts a stream from the same account that names a served service; opens its TCP link."""
        service = iq['ibb_open'].xml.find('{%s}service' % NS)
        name = service.get('name') if service is not None else None
        if ifrom.bare != self.boundjid.bare or name not in self.targets:
            return False
        host, port = self.targets[name].rsplit(':', 1)
        try:
            link = await asyncio.open_connection(host, int(port))
        except OSError:
            raise XMPPError('remote-server-not-found', etype='cancel')
        self.relays[(sid, ifrom.full)] = link
        return True

    def stream_start(self, stream):
        reader, writer = self.relays[(stream.sid, stream.peer_jid.full)]
        asyncio.ensure_future(self.pump(stream, reader, writer))

    async def pump(self, stream, reader, writer):
        """Target to peer; the peer is told the stream ended when the target closes."""
        try:
            while True:
                data = await reader.read(stream.block_size)
                if not data:
                    break
                await stream.sendall(data)
        except Exception as e:
            logging.info('stream %s: %s', stream.sid, e)
        if not stream.stream_out_closed:
            try:
                await stream.close()
            except Exception:
                pass
        writer.close()

    def stream_data(self, stream):
        link = self.relays.get((stream.sid, stream.peer_jid.full))
        while link and not stream.recv_queue.empty():
            link[1].write(stream.read())

    def stream_end(self, stream):
        link = self.relays.pop((stream.sid, stream.peer_jid.full), None)
        if link:
            link[1].close()

    def peer_left(self, presence):
        """A peer that left without closing its streams: their links end."""
        for key in [key for key in self.relays if key[1] == presence['from'].full]:
            self.relays.pop(key)[1].close()

    def leave(self):
        self.send_presence(ptype='unavailable')
        self.disconnect()


def main():
    jid, password, server, name = sys.argv[1:5]
    targets = dict(arg.split('=', 1) for arg in sys.argv[5:])
    logging.basicConfig(level=logging.INFO, format='%(asctime)s %(levelname)s %(message)s')
    agent = Agent(jid, password, name, targets)
    host, port = server.rsplit(':', 1)
    agent.connect((host, int(port)))
    loop = asyncio.get_event_loop()
    loop.add_signal_handler(signal.SIGTERM, agent.leave)
    agent.add_event_handler('disconnected', lambda event: loop.stop())
    loop.run_forever()


if __name__ == '__main__':
    main()
