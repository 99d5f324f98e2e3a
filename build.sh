#!/bin/bash
# Builds and runs the unit tests (mvn test). Also prepares the HTTPS fixture for the stand-in server
# (stubs/server): a self-signed cert for api.example and quotes.example and a hosts file, passed to
# the test JVM purely through JVM flags.
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { apt-get update -q && apt-get install -y -q aapt android-framework-res; }
H=$PWD/.https   # outside target/ so "mvn clean" keeps it
mkdir -p "$H"
# generate once: a key store for the server and a trust store for the app
if [ ! -f "$H/truststore.p12" ] || [ ! -f "$H/server.p12" ]; then
  rm -f "$H/server.p12" "$H/api.cer" "$H/truststore.p12"
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:quotes.example -keystore "$H/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias api -keystore "$H/server.p12" -storepass changeit -rfc -file "$H/api.cer"
  keytool -importcert -noprompt -alias api -file "$H/api.cer" -keystore "$H/truststore.p12" -storetype PKCS12 -storepass changeit
fi
IP=${STANDIN_IP:-127.0.0.1}   # another loopback address lets two runs serve at once
echo "$IP api.example quotes.example" > "$H/hosts"
mvn -B -ntp test "$@" \
  "-DextraArgLine=-Djdk.net.hosts.file=$H/hosts -Djavax.net.ssl.trustStore=$H/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Dtest.server.keystore=$H/server.p12 -Dtest.server.host=$IP"
