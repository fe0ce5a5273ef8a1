#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), standard library only.

- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes),
  since kotlinc, javac and Surefire can't read .aar files;
- packs the readable content under content/ into the asset zip that SplashActivity unpacks;
- runs Debian's aapt over the app's res and the AARs' res (rewritten where aapt v1 can't read aapt2 syntax),
  writing target/android/resources.ap_ (with the assets) for Robolectric;
- writes the R classes from aapt's R.txt: the app's with every symbol, one per AAR package with its own symbols.
Usage: android_build.py <project dir> <target dir> <app package>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
base, target, package = sys.argv[1:4]
out = os.path.join(target, 'android')
gen = os.path.join(target, 'generated-sources', 'r')


def read_list(name):
    path = os.path.join(out, name)
    text = open(path).read().strip() if os.path.exists(path) else ''
    return [p for p in text.split(os.pathsep) if p]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                tmp = os.path.join(out, 'jar.tmp')
                with open(tmp, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if entry.startswith('META-INF/') and not entry.startswith('META-INF/services/'):
                            continue
                        if not entry.endswith('/'):
                            jar.extract(entry, dest)
                os.remove(tmp)


def rewrite_res(res):
    for root, _, files in os.walk(res):
        for fn in files:
            if not fn.endswith('.xml'):
                continue
            path = os.path.join(root, fn)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            if os.path.basename(root).startswith('values'):
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            if os.path.basename(root).startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def aar_package(z):
    manifest = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def pack_content(assets):
    """content/ holds the bundle readable; the app unpacks <zip>, then its Assets.zip and Module.zip."""
    content = os.path.join(base, 'content')
    if not os.path.isdir(content):
        return
    name = open(os.path.join(content, 'ZIP_NAME')).read().strip()

    def add_tree(z, folder, prefix):
        for root, dirs, files in os.walk(folder):
            dirs.sort()
            for fn in sorted(files):
                path = os.path.join(root, fn)
                z.write(path, os.path.join(prefix, os.path.relpath(path, folder)))

    inner = {}
    for part in ('Assets', 'Module'):
        inner[part] = os.path.join(out, part + '.zip')
        with zipfile.ZipFile(inner[part], 'w', zipfile.ZIP_DEFLATED) as z:
            add_tree(z, os.path.join(content, part), part)
    with zipfile.ZipFile(os.path.join(assets, name), 'w', zipfile.ZIP_DEFLATED) as z:
        for fn in sorted(os.listdir(content)):
            if fn.endswith('.json'):
                z.write(os.path.join(content, fn), fn)
        for part, path in inner.items():
            z.write(path, part + '.zip')


def write_r(pkg, symbols, path):
    by_type = {}
    for kind, typ, name, value in symbols:
        by_type.setdefault(typ, []).append((kind, name, value))
    lines = ['package %s;' % pkg, '', 'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for kind, name, value in by_type[typ]:
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(lines) + '\n')


def main():
    os.makedirs(out, exist_ok=True)
    shutil.rmtree(os.path.join(target, 'kapt'), ignore_errors=True)
    main_aars = read_list('aars-main.txt')
    test_aars = [a for a in read_list('aars-test.txt') if a not in main_aars]
    stamp = os.path.join(out, 'aars.stamp')
    key = '\n'.join(main_aars + ['--'] + test_aars)
    fresh = not (os.path.exists(stamp) and open(stamp).read() == key
                 and os.path.isdir(os.path.join(target, 'classes', 'androidx')))
    res_dirs, lib_symbols = [], {}
    shutil.rmtree(os.path.join(out, 'aar-res'), ignore_errors=True)
    for i, aar in enumerate(main_aars + test_aars):
        if fresh:
            unpack_classes(aar, os.path.join(target, 'classes' if aar in main_aars else 'test-classes'))
        with zipfile.ZipFile(aar) as z:
            pkg = aar_package(z)
            if 'R.txt' in z.namelist():
                names = set()
                for line in z.read('R.txt').decode('utf-8').splitlines():
                    parts = line.split(' ', 3)
                    if len(parts) >= 3:
                        names.add((parts[1], parts[2]))
                lib_symbols.setdefault(pkg, set()).update(names)
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            if res and aar in main_aars:
                dest = os.path.join(out, 'aar-res', str(i))
                for n in res:
                    z.extract(n, dest)
                rewrite_res(os.path.join(dest, 'res'))
                res_dirs.append(os.path.join(dest, 'res'))
    open(stamp, 'w').write(key)

    assets = os.path.join(out, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    src_assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(src_assets):
        shutil.copytree(src_assets, assets)
    else:
        os.makedirs(assets)
    pack_content(assets)

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-A', assets, '--output-text-symbols', out, '-F', os.path.join(out, 'resources.ap_'),
            '-J', os.path.join(out, 'aapt-java')]
    os.makedirs(os.path.join(out, 'aapt-java'), exist_ok=True)
    subprocess.run(cmd, check=True)

    symbols = []
    for line in open(os.path.join(out, 'R.txt')).read().splitlines():
        kind, typ, name, value = line.split(' ', 3)
        symbols.append((kind, typ, name, value))
    shutil.rmtree(gen, ignore_errors=True)
    write_r(package, symbols, os.path.join(gen, *package.split('.'), 'R.java'))
    for pkg, names in lib_symbols.items():
        if pkg == package:
            continue
        own = [s for s in symbols if (s[1], s[2]) in names]
        write_r(pkg, own, os.path.join(gen, *pkg.split('.'), 'R.java'))


main()
