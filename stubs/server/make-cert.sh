#!/usr/bin/env bash
# Stand-in for the app's servers: makes the stub server's self-signed certificate (every name in
# stubs/server/hosts as SAN) into target/stub-server/server.p12, the tests' JVM trust store
# truststore.p12 (password changeit), and the app's BKS trust store amap_release.bks (password
# KEYSTORE_PASSWORD, as the app loads its raw resource amap_release), when missing or older than hosts.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=$PWD/target/stub-server
hosts=stubs/server/hosts
mkdir -p "$out"
[ -d "$out/build/lib" ] || mvn -q -B -Dstyle.color=never -f stubs/server/pom.xml compile
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && [ -f "$out/amap_release.bks" ] \
   && [ "$out/server.p12" -nt "$hosts" ]; then
  exit 0
fi
san=$(grep -v '^[[:space:]]*#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt" "$out/amap_release.bks"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=paipai stub server" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
  -file "$out/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$out/server.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$out/server.crt" -keystore "$out/amap_release.bks" \
  -storetype BKS -storepass KEYSTORE_PASSWORD -providername BC \
  -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider \
  -providerpath "$(ls "$out"/build/lib/bcprov-*.jar | head -1)" 2>/dev/null
