#!/usr/bin/env bash
# The agent's tests: the manager stand-in (stub.manager.ManagerStandIn) is started in-process
# by AgentJobsTest on a free loopback port, so nothing is started here. The tester test runs
# ProcessTest, which reads the process table with ps (procps).
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v ps >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq procps
fi
