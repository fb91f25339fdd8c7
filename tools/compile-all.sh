#!/usr/bin/env bash
# Compiles every source file, not only the pom's include list, and writes javac's errors to
# target/all-errors.txt: the gaps still open. Optional argument: a path prefix to count errors for.
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null || exit 1
find src/main/java stubs target/generated-sources/r -name '*.java' > target/all-sources.txt
rm -rf target/all-classes && mkdir -p target/all-classes
javac -J-Xmx3g -d target/all-classes -cp "target/classes:$(cat target/cp.txt)" -Xmaxerrs 100000 -nowarn -XDshould-stop.ifError=FLOW -XDshould-stop.ifNoError=FLOW \
  -encoding UTF-8 --release 17 @target/all-sources.txt 2> target/all-errors.txt
grep -E '^[^ ].*\.java:[0-9]+: error' target/all-errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > target/error-files.txt
echo "errors: $(grep -c ': error' target/all-errors.txt) in $(wc -l < target/error-files.txt) files"
[ $# -gt 0 ] && grep -E "^ *[0-9]+ ${1}" target/error-files.txt | awk '{s+=$1} END {print "under '"$1"': " s+0 " errors"}'
exit 0
