#!/usr/bin/env python3
"""Checks that aapt gives every resource in src/main/res the id that com.velrilin.main.R gives it."""
import re, subprocess, sys, tempfile, glob


def ids(text):
    found, cur = {}, None
    for line in text.split('\n'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            cur = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and cur:
            found[(cur, m.group(1))] = int(m.group(2), 16)
    return found


with tempfile.TemporaryDirectory() as out:
    subprocess.run(['aapt', 'package', '-f', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res',
                    '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', out], check=True)
    made = ids(''.join(open(f, encoding='utf-8').read() for f in glob.glob(out + '/**/R.java', recursive=True)))
ours = ids(open('src/main/java/com/velrilin/main/R.java', encoding='utf-8').read())
wrong = ['%s.%s: aapt 0x%08x, R %s' % (t, n, v, hex(ours[(t, n)]) if (t, n) in ours else 'none')
         for (t, n), v in sorted(made.items()) if ours.get((t, n)) != v]
print('\n'.join(wrong) or 'R agrees with aapt on %d resources' % len(made))
sys.exit(1 if wrong else 0)
