#!/usr/bin/env bash
# The Citrix tests start the gateway's NITRO stand-in (stub.citrix.GatewayStandIn) themselves, in
# process; the application server's commands are the stand-in scripts in stubs/bin (ctxquery, ps),
# which the build puts first on the tests' PATH. Those scripts need awk and GNU date.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v awk >/dev/null 2>&1 || ! date -d 2026-01-01T00:00:00 >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq gawk coreutils >/dev/null
fi
chmod +x "$(dirname "$0")/../stubs/bin/ctxquery" "$(dirname "$0")/../stubs/bin/ps"
