#!/usr/bin/env bash
# Starts the app: the sign-in stand-in (stubs/) with two accounts, then the login screen with
# Robolectric as its host, reading "type <view id> <text>" and "click <view id>" lines from
# standard input. The stand-in stops when the app ends. Build first: mvn -B test
set -e
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > /dev/null
java stubs/SignInServer.java ann:secret bob:hunter2 > /dev/null &
trap "kill $!" EXIT
until (exec 3<>/dev/tcp/localhost/8080) 2> /dev/null; do sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/classes:target/test-classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  com.weldemex.kaoshi60.AppStart
