#!/usr/bin/env bash
# Azure: the tests (AzureJobsTest) start their stand-in, stub.azure.AzureStandIn, in-process on
# 127.0.0.1:443 and make its certificate with the JDK's keytool; the Redis cache test starts its
# own redis-server (TLS on 127.0.0.1:6380), installed here. Port 443 on 127.0.0.1 must be free.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v redis-server >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq redis-server >/dev/null
fi
if command -v ss >/dev/null 2>&1 && ss -ltn 2>/dev/null | grep -qE '127\.0\.0\.1:443 |\*:443 |0\.0\.0\.0:443 '; then
  echo "setup-azure: port 443 is taken; AzureJobsTest needs it for AzureStandIn" >&2
fi
command -v keytool >/dev/null 2>&1 || echo "setup-azure: keytool not on PATH (the stand-in runs \$JAVA_HOME/bin/keytool)" >&2
exit 0
