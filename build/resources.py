#!/usr/bin/env python3
"""Prepares the Android parts that Maven can't: run from the project root by exec-maven-plugin.

usage: resources.py MAIN_AARS TEST_AARS  (files written by dependency:build-classpath)

- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
  target/test-classes), so javac, kotlinc and surefire see them;
- copies each AAR's res to target/aars/NAME/res with fixes for aapt 1;
- runs aapt on src/main/res and those copies: target/resources.ap_ and target/aapt/R.txt;
- writes each library package's R class to target/generated-sources/r from the merged ids;
- writes com/android/tools/test_config.properties for Robolectric.
Each step is skipped while its inputs are unchanged.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

PACKAGE = 'org.fenvotra.jewishtv'
MANIFEST = 'src/main/AndroidManifest.xml'
RES = 'src/main/res'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T = 'target'
AARS = T + '/aars'
AAPT = T + '/aapt'
APK = T + '/resources.ap_'
R_SRC = T + '/generated-sources/r'
# attrs that aapt 1 (API 29) lacks but library code reads: (styleable, attr, framework id)
EXTRA_ATTRS = [('ColorStateListItem', 'android_lStar', 0x01010647)]


def read_list(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]


def stamp_ok(path, key):
    return os.path.exists(path) and open(path).read() == key


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def unpack_classes(z, dest):
    for name in z.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                j.extractall(dest, [n for n in j.namelist() if not n.startswith('META-INF/MANIFEST')])


def fix_values(text):
    text = re.sub(r'<id(\s)', r'<item type="id"\1', text).replace('</id>', '</item>')
    # no format on android: attrs
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    # percentage dimens
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def copy_res(src, dest, package):
    """Copies a library's res to dest with the fixes aapt 1 needs."""
    files = {}
    for d in os.listdir(src):
        v = re.search(r'-v(\d+)$', d)
        if v and int(v.group(1)) > 29:
            continue  # newer than the framework aapt links against (lStar, system colours)
        for f in os.listdir(os.path.join(src, d)):
            with open(os.path.join(src, d, f), 'rb') as fh:
                files[d + '/' + f] = fh.read()
    texts = {k: v.decode('utf-8') for k, v in files.items() if k.endswith('.xml')}
    macros = {}
    for k, t in texts.items():
        if k.startswith('values'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
            texts[k] = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    while any('@macro/' in v for v in macros.values()):
        macros = {n: re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], v) for n, v in macros.items()}
    for k, t in texts.items():
        if macros:
            t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
        if k.startswith('values'):
            t = fix_values(t)
            if package == 'androidx.core':
                t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
        elif k.startswith('layout'):
            t = t.replace('"@id/', '"@+id/')  # @id used before its @+id in the same file
        files[k] = t.encode('utf-8')
    for k, data in files.items():
        os.makedirs(os.path.join(dest, os.path.dirname(k)), exist_ok=True)
        with open(os.path.join(dest, k), 'wb') as fh:
            fh.write(data)


def unpack(main, test_only):
    key = '\n'.join(main + ['test:'] + test_only) + '\n'
    if stamp_ok(AARS + '/.stamp', key):
        return
    # another set of AARs: start again (javac and kotlinc rebuild the classes)
    for d in (AARS, T + '/classes', T + '/test-classes'):
        shutil.rmtree(d, ignore_errors=True)
    for aar in main + test_only:
        with zipfile.ZipFile(aar) as z:
            unpack_classes(z, T + ('/classes' if aar in main else '/test-classes'))
            if aar not in main:
                continue
            out = os.path.join(AARS, os.path.basename(aar)[:-4])
            os.makedirs(out)
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            write(out + '/package', package)
            names = z.namelist()
            if 'R.txt' in names:
                z.extract('R.txt', out)
            if any(n.startswith('res/') and not n.endswith('/') for n in names):
                z.extractall(out + '/raw', [n for n in names if n.startswith('res/')])
                copy_res(out + '/raw/res', out + '/res', package)
                shutil.rmtree(out + '/raw')
    write(AARS + '/.stamp', key)


def parse_rtxt(path):
    """R.txt -> {(type, name): value}; styleables as {name: [(attr id, attr name)]}."""
    values, styleables, index = {}, {}, {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) < 4:
                continue
            kind, typ, name, value = parts
            if kind == 'int[]':
                ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', value)]
                styleables[name] = ids
            elif typ == 'styleable':
                index[name] = int(value)
            else:
                values[(typ, name)] = value.strip()
    attrs = {name: [None] * len(ids) for name, ids in styleables.items()}
    for child, i in index.items():
        cuts = [m.start() for m in re.finditer('_', child)]
        name = next((child[:c] for c in reversed(cuts) if child[:c] in styleables), None)
        if name and i < len(attrs[name]):
            attrs[name][i] = child[len(name) + 1:]
    return values, {n: list(zip(styleables[n], attrs[n])) for n in styleables}


def write_r(package, wanted, values, arrays):
    out = ['package %s;\n\npublic final class R {' % package]
    types = sorted({t for t, _ in wanted})
    for typ in types:
        out.append('  public static final class %s {' % typ)
        for t, name in sorted(wanted):
            if t != typ:
                continue
            if typ == 'styleable':
                if name in arrays:
                    ids = ', '.join('0x%08x' % i for i, _ in arrays[name])
                    out.append('    public static final int[] %s = { %s };' % (name, ids))
                    for i, (_, attr) in enumerate(arrays[name]):
                        if (typ, name + '_' + attr) in wanted:
                            out.append('    public static final int %s_%s = %d;' % (name, attr, i))
            elif (typ, name) in values:
                out.append('    public static final int %s = %s;' % (name, values[(typ, name)]))
        out.append('  }')
    out.append('}\n')
    write(os.path.join(R_SRC, package.replace('.', '/'), 'R.java'), '\n'.join(out))


def library_r():
    values, arrays = parse_rtxt(AAPT + '/R.txt')
    for styleable, attr, attr_id in EXTRA_ATTRS:
        if styleable in arrays and attr not in [a for _, a in arrays[styleable]]:
            arrays[styleable] = sorted(arrays[styleable] + [(attr_id, attr)])
    per_package = {}
    for d in sorted(os.listdir(AARS)):
        rtxt = os.path.join(AARS, d, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        package = open(os.path.join(AARS, d, 'package')).read()
        lib_values, lib_arrays = parse_rtxt(rtxt)
        wanted = per_package.setdefault(package, set())
        wanted.update(lib_values)
        for name, attrs in lib_arrays.items():
            wanted.add(('styleable', name))
            wanted.update(('styleable', name + '_' + a) for _, a in attrs if a)
    shutil.rmtree(R_SRC, ignore_errors=True)
    for package, wanted in per_package.items():
        if package != PACKAGE:
            write_r(package, wanted, values, arrays)


def compile_resources(main):
    res_dirs = [RES] + [os.path.join(AARS, os.path.basename(a)[:-4], 'res') for a in main]
    res_dirs = [d for d in res_dirs if os.path.isdir(d)]
    h = hashlib.sha1()
    with open(__file__, 'rb') as f:
        h.update(f.read())
    for top in [MANIFEST] + res_dirs:
        for root, _, files in sorted(os.walk(top)):
            for f in sorted(files):
                p = os.path.join(root, f)
                st = os.stat(p)
                h.update(('%s %d %d\n' % (p, st.st_size, st.st_mtime_ns)).encode())
    if stamp_ok(AAPT + '/.stamp', h.hexdigest()) and os.path.isdir(R_SRC) and os.path.exists(APK):
        return
    if not shutil.which('aapt') or not os.path.exists(FRAMEWORK):
        sys.exit('needs: apt-get install aapt android-framework-res')
    shutil.rmtree(AAPT, ignore_errors=True)
    os.makedirs(AAPT + '/gen')
    # -J is needed for R.txt; the app's R.java it writes there is not compiled
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-crunch',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', AAPT + '/gen',
           '--output-text-symbols', AAPT, '-F', APK]
    for d in res_dirs:  # the first -S wins: app, then AARs in Maven's order
        cmd += ['-S', d]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    library_r()
    write(AAPT + '/.stamp', h.hexdigest())


def main():
    main_aars = read_list(sys.argv[1])
    test_only = [a for a in read_list(sys.argv[2]) if a not in main_aars]
    unpack(main_aars, test_only)
    compile_resources(main_aars)
    write(T + '/test-classes/com/android/tools/test_config.properties',
          'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
          % (os.path.abspath(MANIFEST), os.path.abspath(APK), PACKAGE))


if __name__ == '__main__':
    main()
