#!/usr/bin/env python3
"""Writes placeholder art: python3 tools/png.py RRGGBB name [name...] makes
src/main/res/drawable/NAME.png, a small solid square in that colour."""
import struct, sys, zlib

def png(path, rgb, size=24):
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        c = kind + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

rgb = bytes.fromhex(sys.argv[1])
for name in sys.argv[2:]:
    png('src/main/res/drawable/%s.png' % name, rgb)
