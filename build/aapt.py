#!/usr/bin/env python3
"""Unpacks AAR dependencies, rewrites their res/ for aapt 1, links resources, writes R.java and Robolectric's test_config."""
import glob, io, os, re, shutil, subprocess, sys, zipfile
PKG = 'com.ixvivo.memeinstants'
T = os.path.abspath('target')
MANIFEST = os.path.abspath('src/main/AndroidManifest.xml')
FW = '/usr/share/android-framework-res/framework-res.apk'

def aars(kind):
    return {os.path.basename(p): p for p in glob.glob(f'{T}/aar/{kind}/*.aar')}

main, test = aars('main'), aars('test')
seen = {}
for n in sorted(set(main) | set(test)):
    ga = re.sub(r'-\d[^-]*(-[^-]*)?\.aar$', '', n)
    if ga in seen:
        sys.exit(f'aapt.py: two versions of one AAR: {seen[ga]} {n}')
    seen[ga] = n

def unjar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        z.extractall(out, [m for m in z.namelist() if not m.endswith('module-info.class') and '/versions/' not in m])

stamp, key = f'{T}/aar/unpacked', '\n'.join(sorted(main) + sorted(test))
fresh = not os.path.exists(stamp) or open(stamp).read() != key
macros, libs = {}, []
for names, out in ((main, f'{T}/classes'), (test, f'{T}/test-classes')):
    for n, p in sorted(names.items()):
        if names is test and n in main:
            continue
        with zipfile.ZipFile(p) as z:
            if fresh:
                for m in z.namelist():
                    if m == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', m):
                        unjar(z.read(m), out)
            if names is test:
                continue
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            res = {m: z.read(m) for m in z.namelist() if m.startswith('res/') and not m.endswith('/')
                   and not re.search(r'-v3\d', m.split('/')[1])}
            rtxt = z.read('R.txt').decode() if 'R.txt' in z.namelist() else ''
        for m, b in res.items():
            if m.startswith('res/values') and m.endswith('.xml'):
                for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', b.decode()):
                    macros[k] = v.strip()
        libs.append((n, pkg, res, rtxt))
open(stamp, 'w').write(key)

def fix(m, s):
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    while '@macro/' in s:
        s = re.sub(r'@macro/([\w.]+)', lambda g: macros[g.group(1)], s)
    s = re.sub(r'<attr [^>]*name="android:lStar"[^>]*/>', '<attr name="android_lStar" format="float"/>', s)
    s = re.sub(r'\s*android:lStar="[^"]*"', '', s)
    s = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', s)
    s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda g: re.sub(r'\s+format="[^"]*"', '', g.group(0)), s)
    s = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', s)
    s = re.sub(r'<id (name="[^"]+")>([^<]*)</id>', r'<item type="id" \1>\2</item>', s)
    s = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" \1>\2</item>', s)
    if not m.startswith('res/values'):
        s = s.replace('"@id/', '"@+id/')
    return s

rdir, gen = f'{T}/aar-res', f'{T}/generated-sources/r'
for d in (rdir, gen, f'{T}/r-tmp'):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(f'{T}/r-tmp')
args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FW, '-S', 'src/main/res',
        '-J', f'{T}/r-tmp', '--output-text-symbols', f'{T}/r-tmp', '-F', f'{T}/resources.ap_']
for n, pkg, res, _ in libs:
    for m, b in res.items():
        f = f'{rdir}/{n}/{m}'
        os.makedirs(os.path.dirname(f), exist_ok=True)
        open(f, 'wb').write(fix(m, b.decode()).encode() if m.endswith('.xml') else b)
    if res:
        args += ['-S', f'{rdir}/{n}/res']
if subprocess.run(args, stdout=subprocess.DEVNULL).returncode:
    sys.exit('aapt.py: aapt failed')

def parse(txt):
    return {(l.split()[1], l.split()[2]): l.split(' ', 3)[3] for l in txt.splitlines() if l.strip()}

def write(pkg, syms):
    types = {}
    for (t, name), v in sorted(syms.items()):
        a = v.startswith('{')
        types.setdefault(t, []).append(f'public static final int{"[]" if a else ""} {name}={v};')
    body = ''.join(f'public static final class {t}{{\n' + '\n'.join(f) + '\n}\n' for t, f in types.items())
    d = f'{gen}/{pkg.replace(".", "/")}'
    os.makedirs(d, exist_ok=True)
    open(f'{d}/R.java', 'w').write(f'package {pkg};\npublic final class R{{\n{body}}}\n')

app = parse(open(f'{T}/r-tmp/R.txt').read())
write(PKG, app)
per = {}
for n, pkg, res, rtxt in libs:
    if pkg != PKG:
        per.setdefault(pkg, {}).update({k: app.get(k, '{}' if v.startswith('{') else '0') for k, v in parse(rtxt).items()})
for pkg, syms in per.items():
    if syms:
        write(pkg, syms)

cfg = f'{T}/test-classes/com/android/tools'
os.makedirs(cfg, exist_ok=True)
open(f'{cfg}/test_config.properties', 'w').write(
    f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={T}/resources.ap_\nandroid_custom_package={PKG}\n')
