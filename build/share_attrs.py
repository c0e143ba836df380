"""ActionBarSherlock and AppCompat/Material declare theme attributes of the same names with other
formats, which aapt refuses. This drops ActionBarSherlock's own declarations of such a name, or turns them into
references (<attr name="X"/>) inside its styleables, so both libraries share the one AppCompat declaration.
Usage: python3 share_attrs.py SHERLOCK_VALUES_XML OTHER_VALUES_XML...  (rewrites the first)"""
import re
import sys

DEF = re.compile(r'<attr\s+(?:format="[^"]*"\s+)?name="([^"]+)"(\s+format="[^"]*")?\s*(/>|>(.*?)</attr>)', re.S)
FORMAT_FIRST = re.compile(r'<attr\s+format="[^"]*"\s+name="([^"]+)"')

others = set()
for path in sys.argv[2:]:
    for m in DEF.finditer(open(path, encoding='utf-8').read()):
        if m.group(2) or m.group(4) or FORMAT_FIRST.match(m.group(0)):
            others.add(m.group(1))

path = sys.argv[1]
text = open(path, encoding='utf-8').read()


def share(m):
    if m.group(1) in others:
        before = text[:m.start()]
        if before.rfind('<declare-styleable') <= before.rfind('</declare-styleable>'):
            return ''  # a declaration outside any styleable: AppCompat's stands instead
        return '<attr name="%s"/>' % m.group(1)
    return m.group(0)


open(path, 'w', encoding='utf-8').write(DEF.sub(share, text))
