#!/usr/bin/env python3
"""Dev tool: write src/main/res/layout/*.xml from the code: per layout, the views the code looks up,
of the type it casts them to. Only writes layouts that don't exist yet (hand-made ones stay)."""
import os, re, sys, collections, subprocess
TOP = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
M = TOP + '/src/main/java'
RES = TOP + '/src/main/res'
files = {}
for dp, dn, fn in os.walk(M):
    for f in fn:
        if f.endswith('.java') and not f.endswith('.2.java'):
            p = os.path.join(dp, f); files[p] = open(p, errors='replace').read()
for dp, dn, fn in os.walk(TOP + '/stubs'):
    for f in fn:
        if f.endswith('.java'):
            p = os.path.join(dp, f); files[p] = open(p, errors='replace').read()
# class index: simple name -> (full name, extends simple, abstract?, interface?)
cls = {}
for p, s in files.items():
    pk = re.search(r'^package\s+([\w.]+);', s, re.M); pk = pk.group(1) if pk else ''
    for m in re.finditer(r'(?:public\s+|protected\s+|private\s+|static\s+|abstract\s+|final\s+)*(class|interface)\s+(\w+)(?:<[^{]*?>)?(?:\s+extends\s+([\w.]+))?', s):
        if m.group(2) not in cls:
            head = s[max(0, m.start()-40):m.start()+len(m.group(0))]
            cls[m.group(2)] = (pk + '.' + m.group(2), (m.group(3) or '').split('.')[-1], 'abstract' in m.group(0), m.group(1) == 'interface', pk)
WIDGETS = set('''View ViewGroup TextView Button ImageView ImageButton EditText CheckBox RadioButton RadioGroup Switch
ToggleButton ListView GridView ScrollView HorizontalScrollView LinearLayout RelativeLayout FrameLayout TableLayout TableRow
ProgressBar SeekBar RatingBar Spinner WebView ViewStub ViewFlipper ViewSwitcher ViewAnimator AutoCompleteTextView
MultiAutoCompleteTextView CheckedTextView Chronometer TextSwitcher ImageSwitcher VideoView SurfaceView TextureView
ExpandableListView Space GridLayout NumberPicker DatePicker TimePicker CalendarView AbsListView AdapterView
CompoundButton Toolbar TabHost TabWidget SearchView QuickContactBadge'''.split())
ABSTRACT = {'AbsListView', 'AdapterView', 'CompoundButton', 'ViewGroup', 'AbsSeekBar', 'ViewAnimator'}
VIEWISH = WIDGETS | {'RecyclerView', 'ViewPager', 'CardView', 'DrawerLayout', 'SwipeRefreshLayout', 'NestedScrollView',
    'CoordinatorLayout', 'AppBarLayout', 'TabLayout', 'FloatingActionButton', 'TextInputLayout', 'TextInputEditText',
    'AppCompatTextView', 'AppCompatImageView', 'AppCompatButton', 'AppCompatEditText', 'SwitchCompat', 'CollapsingToolbarLayout',
    'BottomNavigationView', 'NavigationView', 'ContentLoadingProgressBar', 'AppCompatCheckBox', 'AppCompatSpinner', 'Snackbar'}
def is_view(simple, seen=()):
    if simple in VIEWISH: return True
    c = cls.get(simple)
    if c and c[1] and simple not in seen: return is_view(c[1], seen + (simple,))
    return False
def resolve(simple, src):
    simple = simple.split('<')[0]
    if '.' in simple and simple[0].islower():
        return simple
    if '.' in simple:  # Outer.Inner
        simple = simple.split('.')[-1]
    if simple in WIDGETS:
        if simple in ABSTRACT: return 'View'
        return simple
    m = re.search(r'^import\s+([\w.]+\.' + simple + r');', src, re.M)
    if m:
        full = m.group(1)
        if full.startswith('android.widget.') or full.startswith('android.view.') or full.startswith('android.webkit.'):
            return simple if simple not in ABSTRACT else 'View'
        c = cls.get(simple)
        if c and (c[2] or c[3]): return None
        if c and not is_view(simple): return None
        return full
    c = cls.get(simple)
    if c:
        if c[2] or c[3] or not is_view(simple): return None
        return c[0]
    return None
def texty(t):
    s = (t or 'View').split('.')[-1]
    return s
rx_layout = re.compile(r'R\.layout\.(\w+)')
rx_id = re.compile(r'R\.id\.(\w+)')
layouts = collections.OrderedDict()   # name -> {id: type}
roots = {}
setcontent = set()
idonly = set()
stubs = {}
containers = set()
for p, s in files.items():
    lays = [(m.start(), m.group(1)) for m in rx_layout.finditer(s)]
    for pos, l in lays:
        layouts.setdefault(l, collections.OrderedDict())
        pre = s[max(0, pos-120):pos]
        m = re.search(r'\(\s*([\w.]+)\s*\)\s*[\w.()]*?inflate\(\s*$', pre) or re.search(r'\(\s*([\w.]+)\s*\)\s*[\w.()]*?inflate\([\w\s.,()]*$', pre)
        # a cast names a type; LayoutInflater.from(this.context) or (ctx) is an argument, not a cast
        if m and m.group(1).split('.')[-1][:1].isupper():
            t = resolve(m.group(1), s)
            if t: roots[l] = t
        if re.search(r'setContentView\(\s*$', pre): setcontent.add(l)
    for m in rx_id.finditer(s):
        i = m.group(1); pos = m.start()
        line_start = s.rfind('\n', 0, pos) + 1; line_end = s.find('\n', pos)
        line = s[line_start:line_end]
        t = 'View'; found = False
        if 'findViewById' in line or 'findViewById' in s[max(0,pos-60):pos]:
            found = True
            c = re.search(r'\(\s*([\w.]+(?:<[\w<>, ?]+>)?)\s*\)\s*\(?\s*[\w.()\[\]]*?findViewById\(\s*R\.id\.' + i + r'\b', s[max(0,pos-250):pos+len(i)+10])
            d = re.search(r'([\w.]+(?:<[\w<>, ?]+>)?)\s+\w+\s*=\s*[\w.()]*?findViewById\(\s*R\.id\.' + i + r'\b', line)
            e = re.search(r'(\w+)\s*=\s*[\w.()]*?findViewById\(\s*R\.id\.' + i + r'\b', line)
            if c: t = c.group(1)
            elif d and d.group(1) not in ('return', 'final'): t = d.group(1)
            elif e:
                f = re.search(r'([\w.]+(?:<[\w<>, ?]+>)?)\s+' + e.group(1) + r'\s*[;=,)]', s)
                if f and f.group(1) not in ('return', 'final', 'this'): t = f.group(1)
            if re.search(r'ViewStub', t): t = 'ViewStub'
        elif re.search(r'R\.id\.' + i + r'\s*\)\s*\.\s*(setOnClickListener|setVisibility)', line):
            found = True
        elif re.search(r'\.(replace|add)\(\s*R\.id\.' + i + r'\b', line):
            found = True; t = 'FrameLayout'; containers.add(i)
        if not found:
            idonly.add(i); continue
        rt = resolve(t, s) or 'View'
        # which layout: nearest preceding R.layout in file, else nearest following, else via referencing files
        cand = [l for (lp, l) in lays if lp < pos]
        target = cand[-1] if cand else (lays[0][1] if lays else None)
        # an activity's own lookups (findViewById with no receiver, fragment containers) are in its content view
        own = [l for (lp, l) in lays if l in setcontent and re.search(r'setContentView\(\s*R\.layout\.' + l + r'\b', s)]
        if own and (t == 'FrameLayout' and i in containers or re.search(r'(?<![.\w])findViewById\(\s*R\.id\.' + i + r'\b', line)):
            target = own[0]
        if target is None:
            cn = os.path.basename(p)[:-5]
            for q, t2 in files.items():
                if q != p and re.search(r'\b' + cn + r'\b', t2):
                    ls2 = rx_layout.findall(t2)
                    if len(ls2) >= 1:
                        target = ls2[0]; break
        if target is None:
            idonly.add(i); continue
        layouts.setdefault(target, collections.OrderedDict())
        old = layouts[target].get(i)
        if old is None or old == 'View':
            layouts[target][i] = rt
ROOTFILL = {'ListView', 'GridView', 'ExpandableListView', 'android.support.v7.widget.RecyclerView', 'android.support.v4.view.ViewPager', 'WebView'}
def words(i):
    w = re.sub(r'^(btn|button|tv|txtv|txt|etxt|text|iv|img|et|edit|cb|rb|ll|rl|fl|lv|rv|vp|pb|sv|ic|lbl|label|layout|container|view|sw)(?=[A-Z_])', '', i)
    w = re.sub(r'([a-z0-9])([A-Z])', r'\1 \2', w).replace('_', ' ').strip()
    return (w[:1].upper() + w[1:]) if w else i
def base_of(simple, n=0):
    c = cls.get(simple)
    return base_of(c[1], n + 1) if c and c[1] and n < 20 else simple
def view_xml(i, t, ind='    '):
    if t == 'View' and re.match(r'(btn|button)[A-Z_]', i): t = 'Button'
    if t == 'View': t = 'FrameLayout'  # a plain View wrapping nothing would take all the room
    short = t.split('.')[-1]
    a = ['android:id="@+id/%s"' % i]
    fill = i in containers or t in ROOTFILL or short in ('RecyclerView', 'ViewPager', 'ListView', 'GridView', 'WebView', 'ExpandableListView')
    a.append('android:layout_width="match_parent"' if fill or short.endswith('Text') or 'Edit' in short else 'android:layout_width="wrap_content"')
    if fill:
        a += ['android:layout_height="0dp"', 'android:layout_weight="1"']
    elif base_of(short) in ('View', 'SurfaceView', 'TextureView') and '.' in t:
        a[-1] = 'android:layout_width="48dp"'; a.append('android:layout_height="48dp"')  # a drawn view wraps nothing
    elif 'Image' in short:
        a += ['android:layout_height="wrap_content"', 'android:minWidth="32dp"', 'android:minHeight="32dp"']
    else:
        a.append('android:layout_height="wrap_content"')
    if short in ('Button', 'ToggleButton', 'CheckBox', 'RadioButton', 'Switch', 'AppCompatButton', 'SwitchCompat') or short.endswith('Button') and 'Image' not in short and 'Floating' not in short:
        a.append('android:text="%s"' % words(i))
    elif re.match(r'(btn|button)[A-Z_]', i) and 'Text' in short:
        a.append('android:text="%s"' % words(i))
    elif 'Edit' in short:
        a.append('android:hint="%s"' % words(i))
    elif short.endswith('TextView') and short != 'TextView' or short == 'TextView':
        a.append('android:textSize="16sp"')
    if short == 'ViewStub':
        a.append('android:layout="@layout/stub_%s"' % i.lower())
    return ind + '<%s %s />' % (t, ('\n' + ind + '    ').join(a))
os.makedirs(RES + '/layout', exist_ok=True)
written = 0
updated = 0
stubnames = []
for l, ids in layouts.items():
    path = RES + '/layout/%s.xml' % l
    if os.path.exists(path):
        # views the code looks up that an existing layout lacks go in before its closing tag
        xml = open(path).read()
        add = [view_xml(i, t) for i, t in ids.items() if not re.search(r'@\+?id/' + i + r'"', xml)]
        end = xml.rstrip().rfind('</')
        if add and end > 0:
            open(path, 'w').write(xml[:end] + '\n'.join(add) + '\n' + xml[end:]); updated += 1
        continue
    root = roots.get(l, 'LinearLayout')
    if root == 'View' and ids:
        root = 'LinearLayout'  # a (ViewGroup) cast: a plain View can't hold the views looked up in it
    rshort = root.split('.')[-1]
    body = [view_xml(i, t) for i, t in ids.items()]
    for i, t in ids.items():
        if t == 'ViewStub': stubnames.append('stub_%s' % i.lower())
    attrs = 'xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent"\n    android:layout_height="%s"' % ('match_parent' if l in setcontent or re.match(r'(activity|fragment|dialog)_', l) else 'wrap_content')
    if rshort in ('LinearLayout',) or root == 'LinearLayout':
        attrs += '\n    android:orientation="vertical"'
    if rshort in ('TextView', 'ImageView', 'Button', 'View') or not body and not is_view(rshort) and root != 'LinearLayout':
        pass
    if rshort in ('TextView', 'Button', 'ImageView', 'EditText', 'CheckBox') or (cls.get(rshort) and not any(is_view(x) and x in ('ViewGroup',) for x in [rshort])):
        # a leaf root: no children possible
        if body and is_view(rshort) and rshort not in ('FrameLayout','LinearLayout','RelativeLayout'):
            pass
    leaf = rshort in ('TextView', 'Button', 'ImageView', 'EditText', 'CheckBox', 'ControlTextView') or (rshort.endswith('TextView') or rshort.endswith('ImageView'))
    if leaf:
        xml = '<?xml version="1.0" encoding="utf-8"?>\n<%s %s />\n' % (root, attrs)
    else:
        xml = '<?xml version="1.0" encoding="utf-8"?>\n<%s %s>\n%s\n</%s>\n' % (root, attrs, '\n'.join(body), root)
    open(path, 'w').write(xml); written += 1
for st in stubnames:
    path = RES + '/layout/%s.xml' % st
    if not os.path.exists(path):
        open(path, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<FrameLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content" />\n')
# ids that no layout holds
held = set()
for f in os.listdir(RES + '/layout'):
    held |= set(re.findall(r'@\+id/(\w+)', open(RES + '/layout/' + f).read()))
allids = set()
for s in files.values(): allids |= set(rx_id.findall(s))
rest = sorted(allids - held)
open(RES + '/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join('    <item name="%s" type="id" />\n' % i for i in rest) + '</resources>\n')
print('layouts written', written, 'updated', updated, 'of', len(layouts), 'stubs', len(stubnames), 'ids only', len(rest))
