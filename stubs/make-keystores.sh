#!/usr/bin/env bash
# Makes, with keytool, the key stores for a try with the server stand-in (StandIn.PosServer), all
# JKS with the password KEYSTORE_PASSWORD, in the folder given (default: the current one):
#   server.jks, servertrust.jks                 the stand-in's key store and trust store
#   clienttruststore.jks, client.jks            the adapter's trust and key store in local mode
#   truststore.ts, keystore.jks                 the same in host mode
# The server certificate names localhost and 127.0.0.1; each side trusts the other's certificate.
set -euo pipefail
cd "${1:-.}"
pass=KEYSTORE_PASSWORD
rm -f server.jks servertrust.jks clienttruststore.jks client.jks truststore.ts keystore.jks
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -storetype JKS -keystore server.jks -storepass $pass -keypass $pass
keytool -genkeypair -alias adapter -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=SymeRio adapter" \
  -storetype JKS -keystore client.jks -storepass $pass -keypass $pass
keytool -exportcert -alias server -keystore server.jks -storepass $pass -file server.cer
keytool -exportcert -alias adapter -keystore client.jks -storepass $pass -file adapter.cer
keytool -importcert -noprompt -alias server -file server.cer -storetype JKS -keystore clienttruststore.jks -storepass $pass
keytool -importcert -noprompt -alias adapter -file adapter.cer -storetype JKS -keystore servertrust.jks -storepass $pass
rm server.cer adapter.cer
cp client.jks keystore.jks
cp clienttruststore.jks truststore.ts
