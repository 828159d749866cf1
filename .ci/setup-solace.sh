#!/usr/bin/env bash
# Solace: the broker's SEMP management interface is replaced by stub.solace.SempStandIn, which the
# Solace tests (SolaceSempJobsTest, SolaceStatsJobsTest, SolacePendingJobsTest) start in-process
# on free loopback ports, the primary broker on 127.0.0.1 and its backup on 127.0.0.2 (Linux
# answers on all of 127.0.0.0/8). Nothing to install or start here.
set -euo pipefail
echo "Solace: the SEMP stand-ins start in-process with the tests"
