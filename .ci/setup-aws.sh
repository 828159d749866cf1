#!/usr/bin/env bash
# AWS part: the AWS tests (AWSJobsTest) start the AWS stand-in (stubs/java/stub/aws/AwsStandIn)
# in-process. It needs the JDK's keytool (to make its self-signed certificate) and, as the SDK's
# endpoints carry no port, port 443 on a loopback address of its own, which needs root (CI runs
# as root). Nothing to install or start beforehand; this checks the two.
set -euo pipefail
if ! command -v keytool >/dev/null 2>&1 && [ ! -x "$(dirname "$(readlink -f "$(command -v java)")")/keytool" ]; then
  echo "setup-aws: the JDK's keytool is missing" >&2
  exit 1
fi
if [ "$(id -u)" != "0" ] && [ "$(cat /proc/sys/net/ipv4/ip_unprivileged_port_start 2>/dev/null || echo 1024)" -gt 443 ]; then
  echo "setup-aws: AWSJobsTest binds port 443 on a loopback address: run as root" >&2
fi
