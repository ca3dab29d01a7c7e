# Makes the binary archives beside it: python3 make_data.py. Each archive is its entries one after
# another, each a 4-byte big-endian length and its bytes. The levels, names and art are made up.
import math, struct, zlib

def archive(name, entries):
    with open(name, 'wb') as f:
        for e in entries:
            f.write(struct.pack('>i', len(e)) + e)

# /math: the quarter sine wave, sin * 1024 at 1024 units a turn, 257 shorts, low byte first.
archive('math', [b''.join(struct.pack('<h', round(math.sin(i * math.pi / 512) * 1024)) for i in range(257))])

# /str: mode names 0-4, ranks 5-8, then the names of mode 1's levels.
archive('str', [s.encode() for s in ['Endless', 'Levels', 'Waves', 'Path', 'Stages',
                                     'Rank A', 'Rank B', 'Rank C', 'Rank D',
                                     'Amber', 'Birch', 'Cedar', 'Dune']])

# /lev: entry 0 the level id of each of layoutTable's 25 rows, easy ones first as the entries are
# picked further along as the game gets harder, then layouts 1-5 of rows of 7 shorts:
# the ticks to wait (0 and 11-14 open a section), x, y, three unused, and the direction. Each
# section comes in from one side of the stage, heading inwards.
SIDES = [(0, -20000, 8), (20000, 0, 12), (0, 20000, 0), (-20000, 0, 4)]
def layout(k):
    rows = b''
    for s in range(4):
        x, y, direction = SIDES[(k + s) % 4]
        for r in range(3):
            wait = (0, 11, 12, 13, 14)[(k + s) % 5] if r == 0 else 3 + r + k
            spread = (r - 1) * 8000
            rows += struct.pack('>7h', wait, x + (spread if y else 0), y + (spread if x else 0), 0, 0, 0, direction)
    return rows
archive('lev', [bytes(1 + i // 5 for i in range(25))] + [layout(k) for k in range(1, 6)])

# /spr: entry 0 the table (picture count, sequence count, then per sequence its frame count and per
# frame picture id, delay, x and y offset, flip), then the pictures in FrameSet's two formats, each
# 7 x 7 with a palette per frame: a cross as indexed pixels and a corner as an indexed PNG.
PALETTES = [0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF]
cross = bytes(1 if x == 3 or y == 3 else 0 for y in range(7) for x in range(7))
indexed = bytes([0x20 | 4, 2]) + b''.join(struct.pack('<2I', 0, c) for c in PALETTES) + struct.pack('<2H', 7, 7) + cross

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
plte = [chunk(b'PLTE', bytes([0, 0, 0]) + struct.pack('>I', c)[1:]) for c in PALETTES]
corner = b''.join(b'\0' + bytes(1 if x == 0 or y == 0 else 0 for x in range(7)) for y in range(7))
png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>2I5B', 7, 7, 8, 3, 0, 0, 0)) + plte[0]
       + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(corner)) + chunk(b'IEND', b''))
encoded = bytes([4]) + struct.pack('<IH', len(png), len(plte[0])) + png + b''.join(plte[1:])

def sequence(frames):
    return bytes([len(frames)]) + b''.join(struct.pack('5b', *f) for f in frames)
table = bytes([2, 6]) + b''.join(sequence([(0, 2 + s, -3, -3, 0), (1, 2 + s, -3, -3, 0)]) for s in range(5))
table += sequence([(0, 3, -3, -3, 0), (1, 3, -3, -3, 0), (1, 3, -4, -3, 1)])
archive('spr', [table, indexed, encoded])
