#!/usr/bin/env bash
# Starts the stand-in server with a data folder (stubs/data unless one is named) and the MIDlet in
# MicroEmulator's window; the server stops when the window closes. Run as root (ports 80 and 443).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-* | tail -1)}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
NET="-Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
"$JAVA_HOME/bin/java" $NET -cp "$CP" standin.StandinServer "${1:-stubs/data}" &
server=$!
trap 'kill $server' EXIT
"$JAVA_HOME/bin/java" $NET -Dsupports.video.capture=true -Dvideo.snapshot.encodings=png,image/bmp \
  -Dcamera.snapshot.file=stubs/data/camera.png -cp "$CP" org.microemu.app.Main \
  --resizableDevice 240 400 --impl org.microemu.cldc.file.FileSystem \
  --appclassloader system TorleNia.FbBirthDayAlarm
