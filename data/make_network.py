#!/usr/bin/env python3
"""Writes the network files that TransitNetwork reads (timezones.dat, lines.dat, Routes.dat,
jump.dat, stations.dat, node.dat, link.dat, strings.dat) from network.txt.
Run from the repository root: python3 data/make_network.py"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def lstr(s):
    return struct.pack('>b', len(s)) + s.encode('ascii')


def flag(s):
    return s == 'yes'


zones, lines, stations, routes, change = [], [], [], [], 6
for text in open(os.path.join(HERE, 'network.txt')):
    f = [x.strip() for x in text.split('|')]
    if f[0] == 'zone':
        zones.append(f[1:])
    elif f[0] == 'line':
        lines.append(f[1:])
    elif f[0] == 'station':
        stations.append(f[1:])
    elif f[0] == 'route':
        routes.append(f[1:])
    elif f[0] == 'change':
        change = int(f[1])
line_id = dict((l[0], i) for i, l in enumerate(lines))
station_id = dict((s[0], i) for i, s in enumerate(stations))

# nodes: one per station and route; links: the route's own, then the changes
nodes, links = [], []
for r, (line, oneway, mask, stops) in enumerate(routes):
    stops = [x.strip() for x in stops.split(',')]
    for k in range(0, len(stops), 2):
        nodes.append((station_id[stops[k]], r))
        if k:
            links.append((len(nodes) - 2, len(nodes) - 1, r, int(stops[k - 1])))
for s in range(len(stations)):
    at = [n for n, (st, r) in enumerate(nodes) if st == s]
    for i in range(len(at)):
        for j in range(i + 1, len(at)):
            links.append((at[i], at[j], -1, change))

# strings.dat: station names grouped by first character, then the line names
strings, jump, name_at, line_name_at = b'', [-1] * 36, {}, {}
for s in sorted(range(len(stations)), key=lambda s: stations[s][0]):
    c = stations[s][0][0]
    slot = ord(c) - ord('A') if 'A' <= c <= 'Z' else ord(c) - ord('0') + 26
    if jump[slot] == -1:
        jump[slot] = len(strings)
    name_at[s] = len(strings)
    strings += struct.pack('>h', s) + lstr(stations[s][0])
# the search reads on until a record starts with another character: so must the first line name
assert lines[0][0][0] != max(s[0] for s in stations)[0]
for i, l in enumerate(lines):
    line_name_at[i] = len(strings)
    strings += struct.pack('>h', i) + lstr(l[0])

files = {
    'timezones.dat': struct.pack('>h', len(zones)) + b''.join(
        lstr(z[0]) + struct.pack('>h??', int(z[1]), flag(z[2]), flag(z[3])) for z in zones),
    'lines.dat': struct.pack('>h', len(lines)) + b''.join(
        struct.pack('>h', i) + lstr(l[0]) + struct.pack('>ii', int(l[1], 16), int(l[2], 16)) + lstr('')
        + struct.pack('>h???b', line_name_at[i], flag(l[3]), flag(l[4]), flag(l[5]), int(l[6])) + lstr('')
        for i, l in enumerate(lines)),
    'Routes.dat': struct.pack('>h', len(routes)) + b''.join(
        struct.pack('>hh?hh', i, line_id[r[0]], flag(r[1]), int(r[2]), 0) for i, r in enumerate(routes)),
    'jump.dat': struct.pack('>36h', *jump),
    'strings.dat': strings,
    'link.dat': struct.pack('>h', len(links)) + b''.join(
        struct.pack('>hhhhh', i, *l) for i, l in enumerate(links)),
}
# stations.dat: position, default flag, five unused facility flags, name, nodes
stations_dat = struct.pack('>h', len(stations))
for i, s in enumerate(stations):
    at = [n for n, (st, r) in enumerate(nodes) if st == i]
    stations_dat += (struct.pack('>h', i) + lstr(s[3]) + lstr(s[4])
                     + struct.pack('>hh6?h', int(s[1]), int(s[2]), flag(s[5]), *([False] * 5 + [name_at[i]]))
                     + struct.pack('>b%dh' % len(at), len(at), *at))
files['stations.dat'] = stations_dat

# node.dat: each node's station and route, then each node's links
node_dat = struct.pack('>hh', len(nodes), 2 * len(links))
node_dat += b''.join(struct.pack('>hhh', n, st, r) for n, (st, r) in enumerate(nodes))
for n in range(len(nodes)):
    at = [k for k, l in enumerate(links) if n in l[:2]]
    node_dat += struct.pack('>b%dh' % len(at), len(at), *at)
files['node.dat'] = node_dat

for name in files:
    with open(os.path.join(OUT, name), 'wb') as out:
        out.write(files[name])
