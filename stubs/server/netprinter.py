#!/usr/bin/env python3
"""Stand-in for a network receipt printer (raw TCP, port 9100; not served by any registry).

Usage:
  python3 stubs/server/netprinter.py [--port 9100] [--out target/netprinter.txt]
Listens on 127.0.0.1. Everything a client sends is appended, as it arrives, to
  <out minus extension>.bin   the raw bytes
  <out>                       text decoded from GBK; ESC/POS control bytes and anything that is
                              not printable text shown as <XX> (hex), e.g. <1B>a<01> = ESC a 1
Each connection starts with a "=== connection from HOST:PORT at TIME ===" line in the text file.
"""
import argparse, datetime, os, socketserver, threading

LOCK = threading.Lock()


def decode(data):
    """-> (text, leftover). A GBK lead byte at the very end is kept for the next chunk."""
    out, i, n = [], 0, len(data)
    while i < n:
        b = data[i]
        if b == 0x0A:
            out.append("\n")
        elif 0x20 <= b < 0x7F:
            out.append(chr(b))
        elif 0x81 <= b <= 0xFE:
            if i + 1 == n:
                return "".join(out), data[i:]
            t = data[i + 1]
            if 0x40 <= t <= 0xFE and t != 0x7F:
                try:
                    out.append(data[i:i + 2].decode("gbk"))
                    i += 2
                    continue
                except UnicodeDecodeError:
                    pass
            out.append("<%02X>" % b)
        else:
            out.append("<%02X>" % b)
        i += 1
    return "".join(out), b""


class Printer(socketserver.BaseRequestHandler):
    def handle(self):
        host, port = self.client_address[:2]
        stamp = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        self.write(b"", f"\n=== connection from {host}:{port} at {stamp} ===\n")
        carry, total = b"", 0
        while True:
            chunk = self.request.recv(4096)
            if not chunk:
                break
            total += len(chunk)
            text, carry = decode(carry + chunk)
            self.write(chunk, text)
        if carry:
            self.write(b"", "".join("<%02X>" % b for b in carry))
        self.write(b"", f"\n=== closed, {total} bytes ===\n")
        print(f"{host}:{port} sent {total} bytes", flush=True)

    def write(self, raw, text):
        with LOCK:
            if raw:
                with open(self.server.bin_path, "ab") as f:
                    f.write(raw)
            with open(self.server.out_path, "a", encoding="utf-8") as f:
                f.write(text)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    ap = argparse.ArgumentParser(description="network receipt printer stand-in")
    ap.add_argument("--port", type=int, default=9100)
    ap.add_argument("--out", default="target/netprinter.txt")
    a = ap.parse_args()
    os.makedirs(os.path.dirname(os.path.abspath(a.out)), exist_ok=True)
    srv = Server(("127.0.0.1", a.port), Printer)
    srv.out_path = a.out
    srv.bin_path = os.path.splitext(a.out)[0] + ".bin"
    print(f"network printer stand-in on 127.0.0.1:{a.port} -> {srv.out_path} / {srv.bin_path}", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
