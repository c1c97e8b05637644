#!/usr/bin/env bash
# Starts the app the way it runs here: the ERP server stand-in as a process on port ${1:-8080},
# then the launcher activity under Robolectric against it (stubs/host/AppStart.kt).
set -eu
cd "$(dirname "$0")/.."
port=${1:-8080}
mvn -B -q test-compile
mvn -B -q exec:java -Dexec.mainClass=erpserver.ErpServerKt -Dexec.classpathScope=test -Dexec.args="$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 1; done
mvn -B -q surefire:test -Dtest=AppStart -DserverUrl="http://127.0.0.1:$port/"
