#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource defined under
src/main/res is pinned to its value in the given R.java, so aapt keeps the ids the code holds.
Run from the project's root after adding or removing a resource."""
import os, re, sys

RES = 'src/main/res'
r_ids, cls = {}, None
for line in open('src/main/java/com/briratro/R.java', encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'int (\w+) = (0x7f[0-9a-f]{6})', line)
    if m and cls != 'styleable':
        r_ids[(cls, m.group(1))] = m.group(2)

defined, ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        if name in ('public.xml', 'ids.xml'):
            continue
        text = open(os.path.join(RES, folder, name), encoding='utf-8', errors='replace').read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind == 'values':
            for tag, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|drawable|item type="id")\s+name="([\w.]+)"', text):
                tag = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
                defined.add((tag, res.replace('.', '_')))
        else:
            defined.add((kind, name.split('.')[0]))
for i in ids:
    defined.add(('id', i))

missing = sorted(d for d in defined if d not in r_ids)
if missing:
    print('not in R.java (left unpinned):', missing, file=sys.stderr)
pinned = sorted((d for d in defined if d in r_ids), key=lambda d: r_ids[d])
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pinned:
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, r_ids[(t, n)]))
    f.write('</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pinned:
        if t == 'id':
            f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
