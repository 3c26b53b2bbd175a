#!/usr/bin/env bash
# Starts the stand-ins in the background: mosquitto (127.0.0.1:1883), backend.py (HTTPS 127.0.0.1:443) and
# switchboards.py (HTTP 127.0.0.1:8089). Certificate, trust store, password file, logs and pids go to
# <build dir>/stubs (build dir: $1, default target). Does nothing for a stand-in that is already running.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
mkdir -p "${1:-target}/stubs"
run=$(cd "${1:-target}/stubs" && pwd)
if [ ! -f "$run/trust.p12" ] || [ stubs/hosts -nt "$run/trust.p12" ]; then
    san=$(sed -n 's/^127\.0\.0\.1 //p' stubs/hosts | tr ' ' '\n' | sed 's/^/DNS:/' | paste -sd,)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=backend.example -addext "subjectAltName=$san" \
        -keyout "$run/backend.key" -out "$run/backend.crt" 2>/dev/null
    rm -f "$run/trust.p12"
    keytool -importcert -noprompt -alias backend -file "$run/backend.crt" -keystore "$run/trust.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
read -r key1 key2 < <(/usr/bin/python3 -c 'import json; h = json.load(open("stubs/home.json")); print(h["key1"], h["key2"])')
rm -f "$run/mosquitto.passwd"
mosquitto_passwd -c -b "$run/mosquitto.passwd" "$key1" "$key2"

start() {  # name, command...
    local name=$1; shift
    if [ -f "$run/$name.pid" ] && kill -0 "$(cat "$run/$name.pid")" 2>/dev/null; then return; fi
    (cd "$run" && exec setsid "$@" >"$run/$name.log" 2>&1 </dev/null) &
    echo $! >"$run/$name.pid"
}
wait_for() {  # name, test command...
    local name=$1; shift
    for _ in $(seq 100); do
        "$@" >/dev/null 2>&1 && return
        sleep 0.2
    done
    echo "stand-in $name did not come up; see $run/$name.log" >&2
    tail -5 "$run/$name.log" >&2
    exit 1
}
start mosquitto mosquitto -c "$root/stubs/mosquitto.conf"
wait_for mosquitto bash -c 'exec 3<>/dev/tcp/127.0.0.1/1883'
start backend /usr/bin/python3 -u "$root/stubs/backend.py" "$run/backend.crt" "$run/backend.key"
wait_for backend curl -sf --cacert "$run/backend.crt" https://www.backend.example/media/room.png \
    --resolve www.backend.example:443:127.0.0.1 -o /dev/null
start switchboards /usr/bin/python3 -u "$root/stubs/switchboards.py"
wait_for switchboards bash -c "curl -sf http://127.0.0.1:8089/stub/state | grep -qv '\"connected\": false'"
echo "stand-ins up: broker 127.0.0.1:1883, backend https://127.0.0.1:443, switchboards http://127.0.0.1:8089"
