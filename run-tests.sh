#!/usr/bin/env bash
# The project's test command: starts the stub server (stubs/server/start.sh), runs the Maven build and tests,
# stops the server on exit and returns Maven's status. Extra arguments go to Maven.
set -uo pipefail
cd "$(dirname "$0")"
stubs/server/start.sh || exit 1
trap 'stubs/server/stop.sh' EXIT
mvn -B test "$@"
