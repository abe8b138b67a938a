#!/bin/bash
# Dev tool: javac over the whole tree (src/main/java + stubs) with a fake R holding
# every R.x.y the code names, so that R does not hide the other errors.
# usage: javac-all.sh OUTFILE [extra javac args]; prints error count per top-level dir.
out=${1:-/tmp/javac-all.txt}; shift
M=$(git rev-parse --show-toplevel)
W=$(mktemp -d /tmp/jall.XXXX)
mkdir -p $W/r $W/classes
python3 - $M $W/r <<'PY'
import os,re,sys,collections
m,out=sys.argv[1],sys.argv[2]
refs=collections.defaultdict(set)
for root in (m+'/src/main/java', m+'/stubs'):
    for dp,dn,fn in os.walk(root):
        for f in fn:
            if f.endswith('.java'):
                s=open(os.path.join(dp,f),errors='replace').read()
                for k,n in re.findall(r'\bR\.(\w+)\.(\w+)',s): refs[k].add(n)
for pkg in ('com.zenvitor.language.android','com.zenvitor.android.common'):
    d=os.path.join(out,*pkg.split('.')); os.makedirs(d,exist_ok=True)
    with open(d+'/R.java','w') as o:
        o.write('package %s;\npublic final class R {\n'%pkg)
        i=0x7f000000
        for k in sorted(refs):
            o.write(' public static final class %s {\n'%k)
            for n in sorted(refs[k]):
                i+=1
                o.write('  public static final int%s %s = %d;\n'%('[]' if k=='styleable' and not re.search(r'_[A-Za-z]',n) else '',n,i if not (k=='styleable' and not re.search(r'_[A-Za-z]',n)) else 0) if False else '  public static %s %s = %s;\n'%(('final int[]','new int[0]') [0] if (k=='styleable' and '_' not in n) else 'final int', n, 'new int[0]' if (k=='styleable' and '_' not in n) else str(i)))
            o.write(' }\n')
        o.write('}\n')
PY
find $M/src/main/java $M/stubs -name '*.java' ! -name '*.2.java' > $W/files.txt
find $W/r -name '*.java' >> $W/files.txt
cpfile=$M/target/tools-cp.txt
[ -f $cpfile ] || (cd $M && mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=$cpfile >/dev/null)
CP=$(cat $cpfile):$M/target/classes
javac -J-Xmx4g -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d $W/classes -cp "$CP" "$@" @$W/files.txt > $out 2>&1
grep -E "^$M/[^:]+\.java:[0-9]+: error" $out | sed -E "s#^$M/(src/main/java/)?##; s#:[0-9]+: error.*##" | awk -F/ '{ if ($1=="stubs") print "stubs"; else if ($1=="com" && $2=="zenvitor" && $3=="language") print $5; else print $1"/"$2"/"$3 }' | sort | uniq -c | sort -rn
echo "total errors: $(grep -cE ': error' $out)"
rm -rf $W
