#!/bin/bash
# Dev tool: javac of what the app's start reaches (ProgramController, ActivitySplash, ActivityLogin, MainActivity and
# every class they use, found through -sourcepath); prints the errors per file. A class declared as a second
# top-level class in another file shows as a false "cannot find symbol" here.
M=$(git rev-parse --show-toplevel); cd $M; out=${1:-/tmp/closure.txt}; d=$(mktemp -d)
cpfile=$M/target/tools-cp.txt
[ -f $cpfile ] || mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=$cpfile >/dev/null
CP=$(cat $cpfile):$M/target/classes
a=src/main/java/com/zenvitor/language/android
javac -J-Xmx4g -nowarn -proc:none -Xmaxerrs 10000 -encoding UTF-8 -d $d -cp "$CP" \
  -sourcepath src/main/java:stubs:target/generated-sources/r -XDshould-stop.ifError=FLOW \
  $a/ProgramController.java $a/ui/activities/ActivitySplash.java $a/ui/grp_login/ActivityLogin.java \
  $a/ui/activities/MainActivity.java > $out 2>&1
grep -oP '^src/main/java/[^:]+\.java(?=:[0-9]+: error)' $out | sort | uniq -c | sort -rn
echo "total: $(grep -c 'error:' $out)"; rm -rf $d
