#!/usr/bin/env bash
# Real servers for the Redis and MySQL tests: a Redis cluster of three masters with a replica
# each on 127.0.0.1:7000-7005, and MariaDB with performance_schema on, holding the user
# "monitor" (password "monitor") and the database "shop".
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v redis-server >/dev/null 2>&1 || ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  apt-get install -y -qq redis-server mariadb-server >/dev/null
fi

base=/tmp/redis-cluster
if ! redis-cli -p 7000 ping >/dev/null 2>&1; then
  # A cluster left by an earlier run is made anew.
  for port in 7000 7001 7002 7003 7004 7005; do redis-cli -p "$port" shutdown nosave >/dev/null 2>&1 || true; done
  rm -rf "$base"
  for port in 7000 7001 7002 7003 7004 7005; do
    mkdir -p "$base/$port"
    redis-server --port "$port" --bind 127.0.0.1 --cluster-enabled yes --cluster-config-file nodes.conf \
      --cluster-node-timeout 2000 --appendonly no --save "" --dir "$base/$port" --daemonize yes \
      --logfile "$base/$port/redis.log"
  done
  for port in 7000 7001 7002 7003 7004 7005; do
    until redis-cli -p "$port" ping >/dev/null 2>&1; do sleep 0.2; done
  done
  redis-cli --cluster create 127.0.0.1:7000 127.0.0.1:7001 127.0.0.1:7002 127.0.0.1:7003 \
    127.0.0.1:7004 127.0.0.1:7005 --cluster-replicas 1 --cluster-yes >/dev/null
fi
for i in $(seq 1 60); do
  redis-cli -p 7000 cluster info | grep -q "cluster_state:ok" && break
  sleep 0.5
done

if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd --user=mysql --performance_schema=ON --bind-address=127.0.0.1 >/tmp/mariadb.log 2>&1 &)
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mysql -e "CREATE DATABASE IF NOT EXISTS shop;
  CREATE USER IF NOT EXISTS 'monitor'@'127.0.0.1' IDENTIFIED BY 'monitor';
  CREATE USER IF NOT EXISTS 'monitor'@'localhost' IDENTIFIED BY 'monitor';
  GRANT ALL ON *.* TO 'monitor'@'127.0.0.1'; GRANT ALL ON *.* TO 'monitor'@'localhost'; FLUSH PRIVILEGES;"
