#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R.java and the
# resource APK with Debian's aapt, writes Robolectric's test_config.properties and the stub
# server's self-signed TLS key store and hosts file. Usage: prepare-android.sh <build dir> <stub ip>
set -euo pipefail
BD=$1
STUB_IP=${2:-127.0.0.1}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BD/classes" "$BD/test-classes" "$BD/aar" "$BD/generated-sources/r"

unpack() { # $1 = aars folder, $2 = classes folder
  [ -d "$1" ] || return 0
  for aar in "$1"/*/*.aar; do
    name=$(basename "$aar" .aar)
    out="$BD/aar/$name"
    [ -f "$out/.done" ] && continue
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
    if [ -d "$out/res" ]; then
      # aapt 1 rejects these forms; rewrite them in the unpacked copies
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$out/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#<attr format="[^"]*" (name="android:)#<attr $1#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
      find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
    touch "$out/.done"
  done
}
unpack "$BD/aars/main" "$BD/classes"
unpack "$BD/aars/test" "$BD/test-classes"

# R.java for the app and for every library package that has resources, plus the resource APK
res=(-S "$ROOT/src/main/res")
pkgs=()
for d in "$BD"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  case "$d" in */aar/monitor-*|*/aar/espresso-*) continue;; esac
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$BD/generated-sources/r" -F "$BD/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$BD/test-classes/com/android/tools"
cat > "$BD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BD/resources.ap_
android_custom_package=com.jalralor.showcase
android_merged_assets=$ROOT/src/main/assets
PROPS

# the stub server's certificate for the hosts in stubs/server/hosts, trusted by the test JVM
ks="$BD/stub-tls/stub.p12"
if [ ! -f "$ks" ]; then
  mkdir -p "$BD/stub-tls"
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' "$ROOT/stubs/server/hosts")
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=showcase stub" -ext "SAN=$san" -keystore "$ks" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
sed "s/^127\.0\.0\.1 /$STUB_IP /" "$ROOT/stubs/server/hosts" > "$BD/stub-tls/hosts"
