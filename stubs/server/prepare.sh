#!/bin/sh
# Part of the server stand-in: from the https/wss URL literals in the app's sources, writes a hosts file (each host to
# a loopback address: the socket.io host to 127.M.N.2, the rest to 127.M.N.1, M.N taken from OUT_DIR so that two checkouts
# testing at once do not meet) and, when that list changes, a self-signed key (SAN = those hosts) and a trust store
# holding its certificate. Usage: prepare.sh SRC_DIR OUT_DIR
set -e
src=$1; out=$2; pass=changeit
mkdir -p "$out"
sum=$(printf '%s' "$(cd "$out" && pwd)" | cksum | cut -d' ' -f1)
net=127.$(( sum % 200 + 20 )).$(( sum / 200 % 250 + 1 ))
hosts=$(grep -rhoE '"(https|wss)://[A-Za-z0-9.-]+' "$src" | sed -E 's,.*//,,' | sort -u)
sock=$(grep -rhoE 'IO\.socket\("(https|wss)://[A-Za-z0-9.-]+' "$src" | sed -E 's,.*//,,' | sort -u)
{ echo "127.0.0.1 localhost"
  for h in $hosts; do
    if printf '%s\n' "$sock" | grep -qxF "$h"; then echo "$net.2 $h"; else echo "$net.1 $h"; fi
  done; } > "$out/hosts.new"
if ! cmp -s "$out/hosts.new" "$out/hosts" || [ ! -f "$out/server.p12" ] || [ ! -f "$out/trust.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
  rm -f "$out/server.p12" "$out/trust.p12" "$out/server.pem"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
  keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass $pass -file "$out/server.pem"
  keytool -importcert -noprompt -alias stub -file "$out/server.pem" -keystore "$out/trust.p12" -storetype PKCS12 -storepass $pass
fi
mv "$out/hosts.new" "$out/hosts"
