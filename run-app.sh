#!/usr/bin/env bash
# Starts the stub server, then the app as the Android host does (Robolectric: the Application, then the
# manifest's launcher activity); prints the texts on the screen and saves target/app-screen.png.
# ./run-app.sh grant   grants the runtime permissions first. Extra arguments go to Maven.
set -uo pipefail
cd "$(dirname "$0")"
grant=false
if [ "${1:-}" = grant ]; then grant=true; shift; fi
stubs/server/start.sh >/dev/null || exit 1
trap 'stubs/server/stop.sh' EXIT
mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dapp.grant=$grant \
  -DtrimStackTrace=false "$@" | grep -vE '^\[|^$|WARNING'
