#!/bin/bash
# The start: the stand-in server on 127.0.0.1:18080, then the app on the console device.
# Commands for the device come from stdin (see stubs/device/device/Console.java).
# Screenshots go to target/device/.
set -e
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] && [ -d target/test-classes/device ] || mvn -B -q test-compile
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
JAVA="$(command -v java)"
if ! (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; then
  "$JAVA" -cp "$CP" stub.StubServer > target/stub-server.log 2>&1 &
  SERVER=$!
  trap 'kill $SERVER 2>/dev/null' EXIT
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
fi
mkdir -p target/device && cd target/device
# the emulated phone is not rooted: no su on its PATH (tordalix RootChecker runs "su");
# the translator client's host is reached through the stand-in server as its HTTP proxy
PATH="$PWD/../phone-bin" "$JAVA" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "$(echo "$CP" | sed "s#target/#../#g")" device.Console
