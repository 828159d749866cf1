#!/usr/bin/env bash
# Solace: the broker's SEMP management interface is replaced by stub.solace.SempStandIn, which the
# Solace tests (SolaceSempJobsTest, SolaceStatsJobsTest, SolacePendingJobsTest) start in-process
# on free loopback ports, the primary broker on 127.0.0.1 and its backup on 127.0.0.2. Nothing is
# installed or started here; this only checks that the second loopback address can be bound.
set -euo pipefail
python3 - <<'PY' 2>/dev/null || echo "Solace: warning: 127.0.0.2 cannot be bound; the cluster tests need it"
import socket
s = socket.socket()
s.bind(("127.0.0.2", 0))
s.close()
PY
echo "Solace: SEMP stand-ins start in-process with the tests"
