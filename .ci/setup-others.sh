#!/usr/bin/env bash
# The Linux printer tests use a real CUPS server: install it and start its scheduler.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v cupsd >/dev/null 2>&1 || ! command -v lpq >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq cups cups-client cups-bsd >/dev/null
fi
pgrep -x cupsd >/dev/null || /usr/sbin/cupsd
for i in $(seq 1 30); do
  lpstat -r 2>/dev/null | grep -q "is running" && exit 0
  sleep 1
done
echo "cupsd did not start" >&2
exit 1
