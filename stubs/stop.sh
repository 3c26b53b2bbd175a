#!/usr/bin/env bash
# Stops the stand-ins that start.sh started (pids in <build dir>/stubs, build dir: $1, default target).
cd "$(dirname "$0")/.."
run=${1:-target}/stubs
for name in switchboards backend mosquitto; do
    [ -f "$run/$name.pid" ] || continue
    pid=$(cat "$run/$name.pid")
    kill "$pid" 2>/dev/null
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$run/$name.pid"
done
