#!/usr/bin/env bash
# Stand-in for the app's servers: builds the stub server, makes its certificate (every name in stubs/server/hosts as
# SAN, signed by the stub CA of stubs/server/tls) and the tests' trust store, starts it on 127.0.0.1:443 (TLS) and
# :80, and waits until it answers.
# Files: target/stub-server/{server.p12,truststore.p12 (password changeit),server.log,server.pid}.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=$PWD/target/stub-server
build=$out/build
hosts=stubs/server/hosts
mkdir -p "$out"

# 1. Build (incremental)
mvn -q -B -Dstyle.color=never -f stubs/server/pom.xml compile

# 2. Certificate for every host name of the hosts file, signed by the stub CA of stubs/server/tls (whose certificate
#    the app's raw trust store amap_release holds), and the tests' trust store holding that CA
ca=stubs/server/tls/stub-ca.p12
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ] || [ "$hosts" -nt "$out/server.p12" ] \
    || [ "$ca" -nt "$out/server.p12" ]; then
  san=$(grep -v '^[[:space:]]*#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt" "$out/server.csr"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=paipai stub server" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -certreq -alias stub -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -file "$out/server.csr" 2>/dev/null
  keytool -gencert -rfc -alias stubca -keystore "$ca" -storetype PKCS12 -storepass changeit -validity 3650 \
    -ext "SAN=$san" -infile "$out/server.csr" -outfile "$out/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stubca -file stubs/server/tls/stub-ca.crt -keystore "$out/server.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$out/server.crt" -keystore "$out/server.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
  keytool -importcert -noprompt -alias stubca -file stubs/server/tls/stub-ca.crt -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
fi

# 3. Start (a server that this script started earlier is stopped first)
"$(dirname "$0")/stop.sh"
: > "$out/server.log"
nohup java -cp "$build/classes:$build/lib/*" stubserver.StubServer --seed stubs/server/data/seed.json \
  --log "$out/server.log" --keystore "$out/server.p12" --password changeit \
  > "$out/server.out" 2>&1 < /dev/null &
echo $! > "$out/server.pid"

# 4. Wait until both ports answer
for _ in $(seq 1 60); do
  if ! kill -0 "$(cat "$out/server.pid")" 2>/dev/null; then
    echo "stub server did not start:" >&2
    cat "$out/server.out" "$out/server.log" >&2
    rm -f "$out/server.pid"
    exit 1
  fi
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    echo "stub server running (pid $(cat "$out/server.pid")), log: $out/server.log"
    exit 0
  fi
  sleep 0.5
done
echo "stub server did not answer in 30 s" >&2
exit 1
