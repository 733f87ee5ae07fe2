#!/usr/bin/env bash
# Stops the server stand-in (server.js) that start.sh started, by the pid it kept in server.pid.
cd "$(dirname "$0")"
[ -f server.pid ] || exit 0
pid=$(cat server.pid)
if kill "$pid" 2>/dev/null; then
  for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
fi
rm -f server.pid
