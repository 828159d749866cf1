#!/usr/bin/env bash
# MongoDB part: MongoJobsTest starts its MongoDB servers itself, in-process on free loopback
# ports (stub.mongo.MongoStandIn on de.bwaldvogel:mongo-java-server, a Maven dependency), so
# there is nothing to install or start here.
set -euo pipefail
echo "mongo: the tests start their MongoDB stand-ins in-process"
