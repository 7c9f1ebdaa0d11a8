#!/usr/bin/env bash
# Stand-in for the app's servers: stops the stub server that start.sh started (by the pid it recorded).
set -u
cd "$(dirname "$0")/../.."
pidfile=target/stub-server/server.pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
if kill -0 "$pid" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 20); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.25
  done
fi
rm -f "$pidfile"
