#!/usr/bin/env bash
# Starts the server stand-in (server.js: dispatch server, fleet-code check, Google map web services,
# Foursquare, image host) in the background on 127.0.0.1:80 and :443, waits until both ports answer,
# and keeps its pid in server.pid (stop.sh ends it). Output goes to server.log.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "server stand-in already running (pid $(cat server.pid))"
  exit 0
fi
nohup node server.js > server.log 2>&1 &
echo $! > server.pid
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for _ in $(seq 1 100); do
  if answers 80 && answers 443 && kill -0 "$(cat server.pid)" 2>/dev/null; then
    echo "server stand-in up (pid $(cat server.pid))"
    exit 0
  fi
  if ! kill -0 "$(cat server.pid)" 2>/dev/null; then break; fi
  sleep 0.1
done
echo "server stand-in did not start:" >&2
cat server.log >&2
kill "$(cat server.pid)" 2>/dev/null || true
rm -f server.pid
exit 1
