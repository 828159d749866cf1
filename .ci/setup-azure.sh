#!/usr/bin/env bash
# Azure: the tests (AzureJobsTest) start their stand-in, stub.azure.AzureStandIn, in-process on
# 127.0.0.1:443 and make its certificate with the JDK's keytool; nothing to install or start here.
# Port 443 on 127.0.0.1 must be free for them.
set -euo pipefail
if command -v ss >/dev/null 2>&1 && ss -ltn 2>/dev/null | grep -qE '127\.0\.0\.1:443 |\*:443 |0\.0\.0\.0:443 '; then
  echo "setup-azure: port 443 is taken; AzureJobsTest needs it for AzureStandIn" >&2
fi
command -v keytool >/dev/null 2>&1 || echo "setup-azure: keytool not on PATH (the stand-in runs \$JAVA_HOME/bin/keytool)" >&2
exit 0
