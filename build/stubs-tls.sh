#!/usr/bin/env bash
# Makes the REST stand-in's TLS material in $1 (once): server.p12, a key and self-signed certificate
# whose SANs are every host in the hosts file $2, and truststore.p12, holding that certificate.
set -euo pipefail
out="$1"; hosts="$2"; pass=changeit
[ -f "$out/truststore.p12" ] && [ "$hosts" -ot "$out/truststore.p12" ] && exit 0
mkdir -p "$out"; rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=evvoro-stubs \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -alias stubs -keystore "$out/server.p12" -storepass $pass -rfc -file "$out/server.crt"
keytool -importcert -noprompt -alias stubs -file "$out/server.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass $pass
