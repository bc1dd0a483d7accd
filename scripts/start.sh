#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher activity, with the stand-in servers of stubs/, and reads commands from stdin.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test < /dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$(tr : '\n' < target/test-cp.txt | grep -m1 /org/robolectric/ | sed 's#/org/robolectric/.*##')" \
  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub-tls.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dstub.keystore=target/stub-tls.p12 -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.privebex.android.truetarget.StartApp
