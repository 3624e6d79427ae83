#!/usr/bin/env python3
# Writes src/main/res/values/ids.xml (every id the layouts declare) and public.xml (every resource
# in res/ pinned to the id com.velrilin.main.R gives it). Run it from the project root after a
# change in res/; .ci/check-r.py then checks that aapt agrees.
import re,os,sys
root='src/main/'
R=open(root+'java/com/velrilin/main/R.java',encoding='utf-8').read()
ids={}; cur=None
for line in R.split('\n'):
    m=re.search(r'static final class (\w+)',line)
    if m: cur=m.group(1); continue
    m=re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)',line)
    if m and cur: ids[(cur,m.group(1))]=m.group(2)
found=set()
# ids.xml: every id the layouts declare, plus those already listed
import glob
idf=root+'res/values/ids.xml'
have=set(re.findall(r'<item type="id" name="(\w+)"',open(idf).read())) if os.path.exists(idf) else set()
for f in glob.glob(root+'res/layout*/*.xml'):
    have|=set(re.findall(r'@\+id/(\w+)',open(f,encoding='utf-8').read()))
open(idf,'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'+''.join('    <item type="id" name="%s" />\n'%i for i in sorted(have))+'</resources>\n')
for d in sorted(os.listdir(root+'res')):
    t=d.split('-')[0]
    for f in sorted(os.listdir(root+'res/'+d)):
        if t=='values':
            if f=='public.xml': continue
            x=open(root+'res/'+d+'/'+f,encoding='utf-8').read()
            for m in re.finditer(r'<(string|color|dimen|style|attr|string-array|integer-array|array|declare-styleable)\s+name="([^"]+)"',x):
                typ={'string-array':'array','integer-array':'array'}.get(m.group(1),m.group(1))
                if typ=='declare-styleable': continue
                found.add((typ,m.group(2).replace('.','_') if typ!='style' else m.group(2)))
            for m in re.finditer(r'<item\s+(?:type="(\w+)"\s+name="([^"]+)"|name="([^"]+)"\s+type="(\w+)")',x):
                found.add((m.group(1) or m.group(4), m.group(2) or m.group(3)))
            for m in re.finditer(r'<attr\s+name="([^"]+)"\s+format',x): found.add(('attr',m.group(1)))
        else:
            found.add((t,f.split('.')[0]))
    if d.startswith('layout'):
        for f in os.listdir(root+'res/'+d):
            for m in re.finditer(r'@\+id/(\w+)',open(root+'res/'+d+'/'+f,encoding='utf-8').read()): found.add(('id',m.group(1)))
out=['<?xml version="1.0" encoding="utf-8"?>','<!-- Pins each resource to the id that com.velrilin.main.R gives it. -->','<resources>']
bad=[]
for typ,name in sorted(found):
    key=(typ,name.replace('.','_'))
    if key not in ids: bad.append(key); continue
    out.append('    <public type="%s" name="%s" id="%s"/>'%(typ,name,ids[key]))
out.append('</resources>')
open(root+'res/values/public.xml','w').write('\n'.join(out)+'\n')
if bad: print('NOT IN R:',bad)
