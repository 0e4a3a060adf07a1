# Puts android:lStar (0x01010647, API 31; removed from androidx.core's res for aapt) back into R.styleable.ColorStateListItem.
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = f.read_text()
    m = re.search(r'(ColorStateListItem = \{)([^}]*)\}', s)
    if not m or '0x01010647' in m.group(2):
        continue
    ids = [x.strip() for x in m.group(2).split(',') if x.strip()]
    pos = sum(int(x, 16) < 0x01010647 for x in ids)
    s = s[:m.start(2)] + ' ' + ', '.join(ids[:pos] + ['0x01010647'] + ids[pos:]) + '\n        ' + s[m.end(2):]
    s = re.sub(r'(ColorStateListItem_\w+ = )(\d+);', lambda k: k.group(1) + str(int(k.group(2)) + (int(k.group(2)) >= pos)) + ';', s)
    s = s.replace('public static final int[] ColorStateListItem =',
                  f'public static int ColorStateListItem_android_lStar = {pos};\n        public static final int[] ColorStateListItem =', 1)
    f.write_text(s)
