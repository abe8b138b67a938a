#!/usr/bin/env python3
"""Dev tool: from the fixpoint's compiling list, write the pom's <excludes> (whole folders where none of
their files compile... folders collapsed where every file below is left out)."""
import os, sys, re, subprocess
M = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
ok = set(l.strip() for l in open(sys.argv[1]) if l.strip())
root = M + '/src/main/java/'
allf = []
for dp, dn, fn in os.walk(root):
    for f in fn:
        if f.endswith('.java'): allf.append(os.path.join(dp, f))
bad = set(f for f in allf if f not in ok)
# collapse: a directory all of whose files (recursively) are bad -> dir/**
def files_under(d):
    return [f for f in allf if f.startswith(d + '/')]
out = []
covered = set()
dirs = sorted(set(os.path.dirname(f) for f in allf), key=lambda d: d.count('/'))
for d in dirs:
    if any(d.startswith(c + '/') or d == c for c in covered): continue
    fs = files_under(d)
    if fs and all(f in bad for f in fs):
        covered.add(d); out.append(d[len(root):] + '/**')
for f in sorted(bad):
    if not any(f.startswith(c + '/') for c in covered):
        out.append(f[len(root):])
print(len(bad), 'files left out,', len(out), 'patterns', file=sys.stderr)
pom = open(M + '/pom.xml').read()
ex = '\n'.join('            <exclude>%s</exclude>' % o for o in sorted(out))
pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + ex + '\n          </excludes>', pom, flags=re.S)
open(M + '/pom.xml', 'w').write(pom)
