#!/bin/sh
# Part of the server stand-in: builds it and runs it in the foreground (as root: it listens on port 443 of two loopback
# addresses). Run from the project root: sh stubs/server/run.sh. A JVM that should reach it needs the flags in pom.xml's
# surefire argLine (hosts file and trust store in target/stub-server).
set -e
mvn -o -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stub-server/cp.txt
exec java -Dstubserver.dir=target/stub-server -cp "target/test-classes:$(cat target/stub-server/cp.txt)" stubserver.StubServer
