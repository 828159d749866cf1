#!/usr/bin/env bash
# NetFlow part: the device's SNMP agent is Debian's snmpd, serving this machine's interface table
# read-only (community nfpublic) on udp 127.0.0.1 ... 127.0.0.9 port 1161, one address a device the
# tests use; the snmpwalk command (Debian's snmp) is what the tests run. The NetFlow exporter is
# stub.netflow.NetFlowExporter, which the JUnit tests run in-process.
set -euo pipefail
cd "$(dirname "$0")/.."
export DEBIAN_FRONTEND=noninteractive
if ! command -v snmpwalk >/dev/null 2>&1 || ! command -v snmpd >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq snmp snmpd >/dev/null
fi
answers() {
  snmpwalk -v2c -c nfpublic -Onq -t 1 -r 0 127.0.0.1:1161 .1.3.6.1.2.1.2.2.1.2 >/dev/null 2>&1
}
if ! answers; then
  endpoints=""
  for i in 1 2 3 4 5 6 7 8 9; do endpoints="${endpoints:+$endpoints,}udp:127.0.0.$i:1161"; done
  MIBS= snmpd -C -c "$PWD/stubs/netflow/snmpd.conf" -Lf /tmp/netflow-snmpd.log -p /tmp/netflow-snmpd.pid "$endpoints"
  for _ in $(seq 1 30); do
    answers && break
    sleep 1
  done
  answers || { echo "snmpd does not answer on 127.0.0.1:1161"; cat /tmp/netflow-snmpd.log; exit 1; }
fi
echo "snmpd answers on udp 127.0.0.1-9:1161"
