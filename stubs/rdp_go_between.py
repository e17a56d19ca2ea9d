#!/usr/bin/env python3
"""Test stand-in: an RDP go-between on 127.0.0.1 for the client's RemoteApp and remote-assistance
sessions, in front of an xrdp that runs with standard RDP security and no encryption
(crypt_level=none), so that the static virtual channels can be read (MS-RDPBCGR 5.3.2).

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
  remdesk   the novice of MS-RA / MS-RDPERA: it writes an invitation (UPLOADDATA with USERNAME,
            RCTICKET, PassStub, DtStart, DtLength) to a file and answers the "remdesk" channel
            itself: SERVER_ANNOUNCE, VERSIONINFO, AUTHENTICATE checked against its invitation
            (ticket; PASS = hex of RC4 keyed by MD5 of the UTF-16 password over the u32 length
            and the UTF-16 PassStub; expiry) and answered with RESULT, REMOTE_CONTROL_DESKTOP,
            then "71" REMOTECTRLSTART (ACCEPTRC) / REMOTECTRLEND and "70" chat (it greets the
            expert, and answers each line), DISCONNECT. The expert logs on as HelpAssistant;
            the novice hands xrdp its own user's log-on instead, so the expert sees the novice's
            desktop, and shows that desktop only once the expert has authenticated.

Usage: rdp_go_between.py rail|remdesk --port P --server HOST:PORT
           [--invitation FILE --password RA-PASSWORD --user USER --user-password PASSWORD]
"""
import argparse
import hashlib
import os
import secrets
import signal
import socket
import struct
import sys
import threading
import time
import xml.sax.saxutils

CHANNEL_FLAG_FIRST, CHANNEL_FLAG_LAST = 1, 2
IO_CHANNEL = 1003


def log(*words):
    print(time.strftime('%H:%M:%S'), *words, flush=True)


def rc4(key, data):
    s = list(range(256))
    j = 0
    for i in range(256):
        j = (j + s[i] + key[i % len(key)]) & 0xff
        s[i], s[j] = s[j], s[i]
    out = bytearray()
    i = j = 0
    for b in data:
        i = (i + 1) & 0xff
        j = (j + s[i]) & 0xff
        s[i], s[j] = s[j], s[i]
        out.append(b ^ s[(s[i] + s[j]) & 0xff])
    return bytes(out)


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


def utf16z(text):
    return (text + '\0').encode('utf-16-le')


def read_utf16z(data, pos):
    end = pos
    while end + 1 < len(data) and data[end:end + 2] != b'\0\0':
        end += 2
    return data[pos:end].decode('utf-16-le'), end + 2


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


class Novice:
    """The user who asked for help: its invitation, password and desktop log-on."""

    def __init__(self, args):
        self.password = args.password
        self.user, self.user_password = args.user, args.user_password
        self.pass_stub = secrets.token_hex(8)
        self.start, self.minutes = int(time.time()), 24 * 60
        host, port = args.public_address.rsplit(':', 1)
        # The connection string's eight fields: version 65538, type 1, the addresses, and random
        # ids where the others are "*".
        self.ticket = '65538,1,%s:%s,*,%s,*,*,%s' % (host, port, secrets.token_hex(16), secrets.token_hex(16))
        attribute = lambda value: xml.sax.saxutils.quoteattr(str(value))
        invitation = ('<?xml version="1.0"?>\n<UPLOADINFO TYPE="Escalated">'
                      '<UPLOADDATA USERNAME=%s RCTICKET=%s PassStub=%s RCTICKETENCRYPTED="0" DtStart=%s DtLength=%s L="0"/>'
                      '</UPLOADINFO>\n') % (attribute(self.user), attribute(self.ticket), attribute(self.pass_stub),
                                            attribute(self.start), attribute(self.minutes))
        with open(args.invitation + '.new', 'w') as out:
            out.write(invitation)
        os.replace(args.invitation + '.new', args.invitation)
        log('invitation for', self.user, 'written to', args.invitation)

    def check(self, ticket, blob):
        """The RESULT code for an AUTHENTICATE: 0, or the MS-RDPERA error."""
        if ticket != self.ticket:
            return 24                                  # invalid connection string
        if time.time() > self.start + self.minutes * 60:
            return 27                                  # expired
        items, pos = {}, 0
        try:
            while pos < len(blob):                     # "len;NAME=value" items
                sep = blob.index(';', pos)
                size = int(blob[pos:sep])
                name, _, value = blob[sep + 1:sep + 1 + size].partition('=')
                items[name] = value
                pos = sep + 1 + size
            clear = rc4(hashlib.md5(self.password.encode('utf-16-le')).digest(), bytes.fromhex(items.get('PASS', '')))
        except ValueError:
            return 26
        size = struct.unpack('<I', clear[:4])[0] if len(clear) >= 4 else -1
        if size != len(clear) - 4 or clear[4:].decode('utf-16-le', 'replace') != self.pass_stub:
            return 26                                  # invalid password
        log('expert', items.get('NAME'), 'authenticated')
        return 0


class Relay:
    def __init__(self, client, mode, args, novice):
        self.client, self.mode, self.args, self.novice = client, mode, args, novice
        host, port = args.server.rsplit(':', 1)
        self.server = socket.create_connection((host, int(port)))
        self.client_lock, self.server_lock = threading.Lock(), threading.Lock()
        self.names, self.ids = [], {}
        self.server_user = 1002
        self.joined = False
        self.channel_server_up = False
        self.handshake_sent = False
        self.programs_before = None
        self.pending = b''
        self.authenticated = self.connected = False
        self.held, self.held_lock = [], threading.Lock()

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
            if self.mode == 'remdesk' and channel == self.ids.get('remdesk'):
                self.chunk_from_client(data)
                return
            if self.mode == 'remdesk' and channel == IO_CHANNEL and len(data) > 4 and data[0] & 0x40:
                pdu = send_data(25, initiator, channel, self.log_on(data))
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
        if self.mode == 'remdesk' and self.paints(pdu):
            with self.held_lock:
                if not self.connected:
                    self.held.append(pdu)
                    return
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
            if self.mode == 'rail':
                log('server Handshake to the client')
                self.channel_to_client(struct.pack('<HHI', 5, 8, 7601))
            else:
                log('SERVER_ANNOUNCE to the expert')
                self.remdesk('RC_CTL', struct.pack('<I', 4))

    # --- remote assistance ---

    def paints(self, pdu):
        """Whether the server paints with the PDU: fast-path output, a slow-path Update or Pointer."""
        kind, mcs = self.mcs(pdu)
        if pdu[0] & 3 == 0:
            return True
        if kind != 26:
            return False
        initiator, channel, data = self.data_of(mcs)
        return channel == IO_CHANNEL and len(data) > 14 and data[2] & 0xf == 7 and data[14] in (2, 27)

    def log_on(self, data):
        """The Client Info PDU with the novice's user instead of HelpAssistant."""
        flags, info = data[:4], data[4:]
        code_page, info_flags = struct.unpack('<II', info[:8])
        sizes = struct.unpack('<5H', info[8:18])
        fields, pos = [], 18
        for size in sizes:
            fields.append(info[pos:pos + size].decode('utf-16-le'))
            pos += size + 2
        if fields[1] != 'HelpAssistant':
            return data
        log('expert logs on as HelpAssistant: the novice\'s desktop of', self.novice.user)
        fields = ['', self.novice.user, self.novice.user_password, '', '']
        raw = [f.encode('utf-16-le') for f in fields]
        body = struct.pack('<II', code_page, info_flags | 0x8) + struct.pack('<5H', *[len(r) for r in raw])
        return flags + body + b''.join(r + b'\0\0' for r in raw) + info[pos:]

    def chunk_from_client(self, data):
        flags = struct.unpack('<I', data[4:8])[0]
        if flags & CHANNEL_FLAG_FIRST:
            self.pending = b''
        self.pending += data[8:]
        if flags & CHANNEL_FLAG_LAST:
            self.remdesk_from_client(self.pending)

    def remdesk(self, channel, body):
        name = utf16z(channel)
        self.channel_to_client(struct.pack('<II', len(name), len(body)) + name + body)

    def remdesk_from_client(self, message):
        name_size, size = struct.unpack('<II', message[:8])
        channel = message[8:8 + name_size].decode('utf-16-le').rstrip('\0')
        body = message[8 + name_size:8 + name_size + size]
        if channel == 'RC_CTL':
            ctl = struct.unpack('<I', body[:4])[0]
            if ctl == 6:                               # VERSIONINFO
                major, minor = struct.unpack('<II', body[4:12])
                log('expert version', major, minor)
                self.remdesk('RC_CTL', struct.pack('<III', 6, 1, 2))
            elif ctl == 3:                             # AUTHENTICATE
                ticket, pos = read_utf16z(body, 4)
                blob, pos = read_utf16z(body, pos)
                result = self.novice.check(ticket, blob)
                log('AUTHENTICATE: RESULT', result)
                self.authenticated = result == 0
                self.remdesk('RC_CTL', struct.pack('<II', 2, result))
            elif ctl == 1:                             # REMOTE_CONTROL_DESKTOP
                ticket, pos = read_utf16z(body, 4)
                if not self.authenticated or ticket != self.novice.ticket:
                    log('REMOTE_CONTROL_DESKTOP without authentication')
                    self.remdesk('RC_CTL', struct.pack('<II', 2, 24))
                    return
                with self.held_lock:
                    self.connected = True
                    log('expert connected: the desktop is shown')
                    for pdu in self.held:
                        self.to_client(pdu)
                    self.held = []
                self.remdesk('RC_CTL', struct.pack('<II', 2, 0))
                self.remdesk('70', 'Hello, thank you for helping me.'.encode('utf-16-le'))
            elif ctl == 5:                             # DISCONNECT
                log('expert disconnects')
                self.client.shutdown(socket.SHUT_RDWR)
            else:
                log('RC_CTL', ctl)
        elif channel == '71' and self.connected:
            command = body.decode('utf-16-le').rstrip('\0')
            log('71', command)
            if 'REMOTECTRLSTART' in command:
                self.remdesk('71', '<RCCOMMAND NAME="ACCEPTRC"/>'.encode('utf-16-le'))
        elif channel == '70' and self.connected:
            text = body.decode('utf-16-le').rstrip('\0')
            log('chat from the expert:', text)
            self.remdesk('70', ('You wrote: ' + text).encode('utf-16-le'))
        else:
            log('message on', channel, 'ignored')


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('mode', choices=('rail', 'remdesk'))
    parser.add_argument('--port', type=int, required=True)
    parser.add_argument('--server', required=True, help='the xrdp with crypt_level=none, HOST:PORT')
    parser.add_argument('--invitation', help='remdesk: where the invitation is written')
    parser.add_argument('--password', help='remdesk: the remote-assistance password')
    parser.add_argument('--user', help='remdesk: the novice, whose desktop xrdp shows')
    parser.add_argument('--user-password')
    parser.add_argument('--public-address', help='remdesk: HOST:PORT the invitation names (default 127.0.0.1:PORT)')
    args = parser.parse_args()
    novice = None
    if args.mode == 'remdesk':
        args.public_address = args.public_address or '127.0.0.1:%d' % args.port
        novice = Novice(args)
    listener = socket.create_server(('127.0.0.1', args.port))
    log(args.mode, 'go-between on 127.0.0.1:%d in front of %s' % (args.port, args.server))
    while True:
        client, _ = listener.accept()
        try:
            relay = Relay(client, args.mode, args, novice)
        except OSError as e:
            log('xrdp does not answer:', e)
            client.close()
            continue
        threading.Thread(target=relay.run, daemon=True).start()


if __name__ == '__main__':
    sys.exit(main())
