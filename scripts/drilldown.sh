#!/usr/bin/env bash
# Builds the app's style database from a pricing drill-down JSON: scripts/drilldown.sh IN.json OUT.sqlite
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
(cd "$root" && mvn -B -q initialize dependency:build-classpath -Dmdep.outputFile=target/tool-cp.txt -DincludeScope=compile -DincludeTypes=jar \
  && javac -nowarn -d target/tool-classes -cp "$(cat target/tool-cp.txt)" -sourcepath src/main/java src/main/java/DataImporter/DrillDownImporter.java)
exec java -Dsqlite4java.library.path="$root/target/native" -cp "$root/target/tool-classes:$(cat "$root/target/tool-cp.txt")" \
  DataImporter.DrillDownImporter "$@"
