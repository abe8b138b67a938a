#!/bin/bash
# Dev tool: largest set of the given files that compiles together (drop files with errors, repeat).
# usage: fixpoint.sh LISTFILE OUTLIST  (absolute paths; uses the real R in target/generated-sources/r)
M=$(git rev-parse --show-toplevel)
in=$1; out=$2
cp $in /tmp/fp.cur
cpfile=$M/target/tools-cp.txt
[ -f $cpfile ] || (cd $M && mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=$cpfile >/dev/null)
CP=$(cat $cpfile):$M/target/classes
for i in $(seq 1 30); do
  rm -rf /tmp/fp.cls; mkdir -p /tmp/fp.cls
  find $M/target/generated-sources/r -name '*.java' > /tmp/fp.r
  javac -J-Xmx4g -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d /tmp/fp.cls -cp "$CP" @/tmp/fp.cur @/tmp/fp.r > /tmp/fp.log 2>&1
  bad=$(grep -oP '^/[^:]+\.java(?=:[0-9]+: error)' /tmp/fp.log | sort -u)
  [ -z "$bad" ] && break
  echo "$bad" > /tmp/fp.bad
  grep -vxFf /tmp/fp.bad /tmp/fp.cur > /tmp/fp.next; mv /tmp/fp.next /tmp/fp.cur
  echo "round $i: dropped $(echo "$bad" | wc -l), left $(wc -l < /tmp/fp.cur)"
done
cp /tmp/fp.cur $out
