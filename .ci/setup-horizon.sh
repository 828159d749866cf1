#!/usr/bin/env bash
# Horizon: the tests start the connection server and gateway stand-in (stub.horizon.HorizonStandIn)
# in-process. The event database that VMViewEventsTest reads without the API is a real MariaDB:
# install and start it, and make the database "hzevents" with the user "horizon" (password
# "horizon"); the test makes its table and events.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd --user=mysql --performance_schema=ON --bind-address=127.0.0.1 >/tmp/mariadb.log 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mysqladmin ping >/dev/null 2>&1 || { echo "MariaDB did not start" >&2; exit 1; }
mysql -e "CREATE DATABASE IF NOT EXISTS hzevents;
  CREATE USER IF NOT EXISTS 'horizon'@'127.0.0.1' IDENTIFIED BY 'horizon';
  CREATE USER IF NOT EXISTS 'horizon'@'localhost' IDENTIFIED BY 'horizon';
  GRANT ALL ON hzevents.* TO 'horizon'@'127.0.0.1'; GRANT ALL ON hzevents.* TO 'horizon'@'localhost'; FLUSH PRIVILEGES;"
