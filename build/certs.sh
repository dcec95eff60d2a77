#!/usr/bin/env bash
# Makes the backend stand-in's self-signed certificate for every host in stubs/hosts, and a
# trust store holding it, in $1.
set -euo pipefail
dir=$1
rm -rf "$dir" && mkdir -p "$dir"
san=$(awk '$1 == "127.0.0.1" {printf "dns:%s,", $2}' stubs/hosts)ip:127.0.0.1
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
