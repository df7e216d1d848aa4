#!/usr/bin/env bash
# Starts the local HTTP(S) stand-in on 127.0.0.1:80/443 with a fresh self-signed certificate for the
# app's host names, and a trust store for the JVM under test: target/stand-in/trust.p12 (password changeit).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stand-in
mkdir -p $out
[ -f /tmp/http-stand-in.pid ] && kill "$(cat /tmp/http-stand-in.pid)" 2>/dev/null || true
rm -f $out/server.p12 $out/trust.p12 $out/server.crt
san=$(awk '!/^#/ {printf "%sdns:%s", (n++?",":""), $2}' stubs/http-server/hosts)
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 30 -dname CN=msgserver.example \
    -ext SAN=$san -keystore $out/server.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias stand-in -keystore $out/server.p12 -storepass changeit -file $out/server.crt >/dev/null 2>&1
keytool -importcert -noprompt -alias stand-in -file $out/server.crt -keystore $out/trust.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
rm -f /tmp/http-stand-in.log; rm -rf $out/data && cp -r stubs/http-server/data $out/data
nohup java stubs/http-server/HttpStandIn.java $out/data $out/server.p12 changeit /tmp/http-stand-in.log \
    > /tmp/http-stand-in.out 2>&1 &
echo $! > /tmp/http-stand-in.pid
for i in $(seq 50); do grep -q listening /tmp/http-stand-in.log 2>/dev/null && exit 0; sleep 0.2; done
echo "HTTP stand-in did not start" >&2; cat /tmp/http-stand-in.out >&2; exit 1
