#!/usr/bin/env bash
# Installs what the stand-ins need (broker, MQTT client library for Python, openssl, curl) when missing.
set -euo pipefail
need=()
for pkg in mosquitto python3 python3-paho-mqtt openssl curl; do
    dpkg -s "$pkg" >/dev/null 2>&1 || need+=("$pkg")
done
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
    # The package may start its own broker, which would hold port 1883.
    service mosquitto stop >/dev/null 2>&1 || true
fi
