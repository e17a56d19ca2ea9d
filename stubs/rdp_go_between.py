#!/usr/bin/env python3
"""Test stand-in: an RDP go-between on 127.0.0.1 for the client's RemoteApp sessions, in front
of an xrdp that runs with standard RDP security and no encryption (crypt_level=none), so that the
static virtual channels can be read (MS-RDPBCGR 5.3.2).

It relays each connection to xrdp PDU by PDU, learns the channel ids from the GCC blocks
(CS_NET names in the MCS Connect Initial, SC_NET ids in the Connect Response) and acts on one
channel, by mode:

  rail      MS-RDPERP server side that xrdp 0.9 lacks: once the client has joined "rail" and
            xrdp's channel server takes the session's channels, it sends the client the server's
            Handshake, which the client answers with its Handshake, Client Information, System
            Parameters and Client Execute; these go on to xrdp, which starts the program and
            sends its window orders and paint. xrdp answers each Client Execute with Handshakes
            of its own; they are kept from the client, which would start the program again.
            xrdp reads the Client Execute's lengths as counts of characters (MS-RDPERP: bytes),
            so it gets them so. When the client leaves, the program it started ends: xrdp's
            channel server of the session serves no further connection while it runs.

Usage: rdp_go_between.py rail --port P --server HOST:PORT
"""
import argparse
import os
import signal
import socket
import struct
import sys
import threading
import time

CHANNEL_FLAG_FIRST, CHANNEL_FLAG_LAST = 1, 2


def log(*words):
    print(time.strftime('%H:%M:%S'), *words, flush=True)


def recv_exactly(sock, n):
    data = b''
    while len(data) < n:
        part = sock.recv(n - len(data))
        if not part:
            raise EOFError
        data += part
    return data


def read_pdu(sock):
    """One TPKT or fast-path PDU."""
    head = recv_exactly(sock, 2)
    if head[0] == 3:
        head += recv_exactly(sock, 2)
        length = struct.unpack('>H', head[2:4])[0]
    elif head[1] & 0x80:
        head += recv_exactly(sock, 1)
        length = (head[1] & 0x7f) << 8 | head[2]
    else:
        length = head[1]
    return head + recv_exactly(sock, length - len(head))


def per_length(data, pos):
    if data[pos] & 0x80:
        return (data[pos] & 0x7f) << 8 | data[pos + 1], pos + 2
    return data[pos], pos + 1


def gcc_blocks(data, key):
    """The user data blocks (type, body) that follow the H.221 key of a GCC conference PDU."""
    pos = data.find(key)
    if pos < 0:
        return []
    length, pos = per_length(data, pos + 4)
    blocks, end = [], pos + length
    while pos + 4 <= end:
        kind, size = struct.unpack('<HH', data[pos:pos + 4])
        if size < 4:
            break
        blocks.append((kind, data[pos + 4:pos + size]))
        pos += size
    return blocks


def send_data(kind, initiator, channel, data):
    """An MCS Send Data Request (25) or Indication (26) in X.224 and TPKT."""
    length = struct.pack('>H', 0x8000 | len(data)) if len(data) >= 0x80 else bytes([len(data)])
    mcs = bytes([kind << 2]) + struct.pack('>HH', initiator - 1001, channel) + b'\x70' + length + data
    return struct.pack('>BBH', 3, 0, 7 + len(mcs)) + b'\x02\xf0\x80' + mcs


def programs():
    """The processes that the sessions' channel servers (xrdp-chansrv) started."""
    found = set()
    for pid in filter(str.isdigit, os.listdir('/proc')):
        try:
            with open('/proc/%s/stat' % pid) as stat:
                parent = stat.read().rsplit(')', 1)[1].split()[1]
            with open('/proc/%s/comm' % parent) as comm:
                if comm.read().strip() == 'xrdp-chansrv':
                    found.add(int(pid))
        except (OSError, IndexError):
            pass
    return found


class Relay:
    def __init__(self, client, mode, args):
        self.client, self.mode, self.args = client, mode, args
        host, port = args.server.rsplit(':', 1)
        self.server = socket.create_connection((host, int(port)))
        self.client_lock, self.server_lock = threading.Lock(), threading.Lock()
        self.names, self.ids = [], {}
        self.server_user = 1002
        self.joined = False
        self.channel_server_up = False
        self.handshake_sent = False
        self.programs_before = None

    def to_client(self, pdu):
        with self.client_lock:
            self.client.sendall(pdu)

    def to_server(self, pdu):
        with self.server_lock:
            self.server.sendall(pdu)

    def channel_to_client(self, message):
        for pos in range(0, len(message), 1600):
            flags = (CHANNEL_FLAG_FIRST if pos == 0 else 0) | (CHANNEL_FLAG_LAST if pos + 1600 >= len(message) else 0)
            chunk = struct.pack('<II', len(message), flags) + message[pos:pos + 1600]
            self.to_client(send_data(26, self.server_user, self.ids[self.mode], chunk))

    def run(self):
        server = threading.Thread(target=self.pump, args=(self.server, self.from_server), daemon=True)
        server.start()
        self.pump(self.client, self.from_client)
        server.join()
        if self.programs_before is not None:
            # The RemoteApp session ends with its connection: xrdp 0.9's channel server takes no
            # further connection of the session while a program of a closed RAIL connection runs.
            for pid in programs() - self.programs_before:
                log('the client left: program', pid, 'ends')
                try:
                    os.kill(pid, signal.SIGTERM)
                except OSError:
                    pass

    def pump(self, sock, handle):
        try:
            while True:
                handle(read_pdu(sock))
        except (EOFError, OSError):
            pass
        finally:
            for s in (self.client, self.server):
                try:
                    s.shutdown(socket.SHUT_RDWR)
                except OSError:
                    pass

    @staticmethod
    def mcs(pdu):
        """(MCS PDU type, MCS bytes) of a slow-path PDU, or (None, None)."""
        if pdu[0] != 3 or len(pdu) < 8 or pdu[5] != 0xf0:
            return None, None
        return pdu[7] >> 2, pdu[7:]

    @staticmethod
    def data_of(mcs):
        """(initiator, channel, data) of a Send Data Request or Indication."""
        initiator, channel = struct.unpack('>HH', mcs[1:5])
        length, pos = per_length(mcs, 6)
        return initiator + 1001, channel, mcs[pos:pos + length]

    def from_client(self, pdu):
        kind, mcs = self.mcs(pdu)
        if kind == 0x1f and mcs[1] == 0x65:            # Connect Initial: the client's channel names
            for block_type, body in gcc_blocks(mcs, b'Duca'):
                if block_type == 0xc003:
                    count = struct.unpack('<I', body[:4])[0]
                    self.names = [body[4 + 12 * i:12 + 12 * i].split(b'\0')[0].decode('ascii') for i in range(count)]
            log('client channels', self.names)
        elif kind == 25:
            initiator, channel, data = self.data_of(mcs)
            if self.mode == 'rail' and channel == self.ids.get('rail') and len(data) >= 10:
                order = struct.unpack('<H', data[8:10])[0]
                log('client rail order', order)
                if order == 1 and len(data) >= 20:
                    # Client Execute: xrdp reads the three lengths as counts of UTF-16 characters,
                    # MS-RDPERP gives them in bytes.
                    lengths = [n // 2 for n in struct.unpack('<3H', data[14:20])]
                    log('Client Execute', data[20:].decode('utf-16-le', 'replace'))
                    if self.programs_before is None:
                        self.programs_before = programs()
                    pdu = send_data(25, initiator, channel, data[:14] + struct.pack('<3H', *lengths) + data[20:])
        self.to_server(pdu)

    def from_server(self, pdu):
        kind, mcs = self.mcs(pdu)
        if kind == 0x1f and mcs[1] == 0x66:            # Connect Response: the ids of the channels
            for block_type, body in gcc_blocks(mcs, b'McDn'):
                if block_type == 0x0c02:
                    method, level = struct.unpack('<II', body[:8])
                    if method or level:
                        log('xrdp encrypts (method', method, 'level', level, '): the channels cannot be read')
                elif block_type == 0x0c03:
                    count = struct.unpack('<H', body[2:4])[0]
                    ids = struct.unpack('<%dH' % count, body[4:4 + 2 * count])
                    self.ids = dict(zip(self.names, ids))
            log('channel ids', self.ids)
        elif kind == 15 and len(mcs) >= 8:             # Channel Join Confirm
            channel = struct.unpack('>H', mcs[6:8])[0]
            if mcs[1] == 0 and channel == self.ids.get(self.mode):
                self.joined = True
        elif kind == 26:
            initiator, channel, data = self.data_of(mcs)
            self.server_user = initiator
            if self.mode == 'rail' and channel == self.ids.get('rail') and len(data) >= 10:
                order = struct.unpack('<H', data[8:10])[0]
                log('xrdp rail order', order)
                if order in (5, 0x13):                 # Handshake, HandshakeEx
                    return
            if channel in self.ids.values() and channel != self.ids.get('drdynvc') and not self.channel_server_up:
                # xrdp passes static channel data to its channel server (xrdp-chansrv of the
                # session) only once that runs, and serves drdynvc itself.
                self.channel_server_up = True
                log('channel server up')
        self.to_client(pdu)
        if self.joined and self.channel_server_up and not self.handshake_sent:
            self.handshake_sent = True
            log('server Handshake to the client')
            self.channel_to_client(struct.pack('<HHI', 5, 8, 7601))


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('mode', choices=('rail',))
    parser.add_argument('--port', type=int, required=True)
    parser.add_argument('--server', required=True, help='the xrdp with crypt_level=none, HOST:PORT')
    args = parser.parse_args()
    listener = socket.create_server(('127.0.0.1', args.port))
    log(args.mode, 'go-between on 127.0.0.1:%d in front of %s' % (args.port, args.server))
    while True:
        client, _ = listener.accept()
        try:
            relay = Relay(client, args.mode, args)
        except OSError as e:
            log('xrdp does not answer:', e)
            client.close()
            continue
        threading.Thread(target=relay.run, daemon=True).start()


if __name__ == '__main__':
    sys.exit(main())
