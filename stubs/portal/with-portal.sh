#!/usr/bin/env bash
# Runs a command with the portal stand-in (PortalServer.java) answering on 127.0.0.1:443:
#   stubs/portal/with-portal.sh mvn test
# Makes the stand-in's certificate and the trust store that the tests use (pom.xml's argLine) in .portal/
# on first use; what the stand-in receives lands in .portal/data/.
set -u
cd "$(dirname "$0")/../.."
dir=.portal
pw=portal-stand-in
if [ ! -f "$dir/truststore.p12" ]; then
  mkdir -p "$dir"
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
    -ext SAN=dns:app.example,dns:portal.example,dns:errors.example,dns:localhost \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pw" -keypass "$pw" >/dev/null 2>&1
  keytool -exportcert -rfc -alias portal -keystore "$dir/server.p12" -storepass "$pw" -file "$dir/portal.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias portal -file "$dir/portal.cer" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass "$pw" >/dev/null 2>&1
fi
rm -rf "$dir/data"
java stubs/portal/PortalServer.java stubs/portal "$dir/server.p12" "$pw" "$dir/data" > "$dir/portal.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 60); do
  grep -q listening "$dir/portal.log" && break
  kill -0 $server 2>/dev/null || { cat "$dir/portal.log" >&2; exit 1; }
  sleep 0.5
done
"$@"
