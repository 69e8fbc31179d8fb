#!/bin/bash
# Starts the stand-in backend (stubs/backend/) on 127.0.0.1:443 for the tests and the start
# command: maps every host the sources name to 127.0.0.1 in /etc/hosts, makes the TLS keystore
# (target/backend/keystore.p12, password changeit), compiles the backend and starts it in the
# background unless it is already listening; a backend older than its classes is restarted.
# Argument: the Maven local repository (default ~/.m2/repository), for org.json from android-all.
set -e
cd "$(dirname "$0")/.."
REPO=${1:-$HOME/.m2/repository}
JAR=$REPO/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
B=$PWD/target/backend
mkdir -p "$B"

listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }

stop() {
  if [ -f "$B/backend.pid" ]; then
    pid=$(cat "$B/backend.pid")
    if grep -q Backend "/proc/$pid/cmdline" 2>/dev/null; then
      kill "$pid"
      for i in $(seq 50); do listening || break; sleep 0.2; done
    fi
    rm -f "$B/backend.pid"
  fi
}

# 1. Every host of the app's server that the sources name (the .example placeholders; not
# schemas.android.com, schema.org, play.google.com or the SNS share pages) points at this machine.
HOSTS=$(grep -rhoE 'https?://[a-z0-9.-]+' src | sed -E 's#https?://##; s#\.+$##' | grep -E '\.example$' | sort -u)
for h in $HOSTS; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$h([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done

# 2. A keystore whose certificate names those hosts (made anew when the list changes).
if [ ! -f "$B/keystore.p12" ] || [ "$HOSTS" != "$(cat "$B/hosts.txt" 2>/dev/null)" ]; then
  stop
  rm -f "$B/keystore.p12"
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in backend" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$B/keystore.p12" -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -rfc -alias backend -keystore "$B/keystore.p12" -storepass changeit -file "$B/backend.pem"
  echo "$HOSTS" > "$B/hosts.txt"
fi

# 3. The classes, compiled again when a source or the data file is newer.
if [ ! -f "$B/classes/.built" ] || [ -n "$(find stubs/backend -newer "$B/classes/.built")" ]; then
  rm -rf "$B/classes"
  mkdir -p "$B/classes"
  javac -nowarn -encoding UTF-8 --release 17 -cp "$JAR" -d "$B/classes" stubs/backend/*.java
  touch "$B/classes/.built"
fi

# 4. A running backend older than its classes makes way; then start one unless one listens.
if [ -f "$B/backend.pid" ] && [ "$B/classes/.built" -nt "$B/backend.pid" ]; then
  stop
fi
if ! listening; then
  nohup setsid java -cp "$B/classes:$JAR" Backend "$B/keystore.p12" stubs/backend/data.json \
    > "$B/backend.log" 2>&1 < /dev/null &
  echo $! > "$B/backend.pid"
  for i in $(seq 100); do listening && break; sleep 0.2; done
  listening || { echo "backend did not start:"; cat "$B/backend.log"; exit 1; }
fi
echo "backend listening on 127.0.0.1:443 (log: $B/backend.log)"
