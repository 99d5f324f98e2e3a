#!/bin/bash
# Runs in generate-sources (cwd = project basedir). Arg 1 = framework-res.apk (API 29, from Debian
# android-framework-res).
# - puts each AAR's classes.jar (+ libs/*.jar) onto the class path (unzipped into target/classes;
#   test-only AARs into target/aar-test-classes)
# - compiles app res + every AAR's res with aapt v1 into target/resources.ap_ and R.java for app +
#   every library package
# - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
B=$PWD
T=$B/target
MANIFEST=$B/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

rm -rf "$T/generated-sources/r" "$T/aar-test-classes" "$T/generated-test-resources/robolectric"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-test-classes" "$T/generated-test-resources/robolectric/com/android/tools"

unjar() { # $1 aar dir, $2 destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
  done
  return 0
}

# unzip AARs copied by maven-dependency-plugin:copy-dependencies
for dir in aars aars-test; do
  rm -rf "$T/$dir-x"; mkdir -p "$T/$dir-x"
  for a in "$T/$dir"/*.aar; do [ -f "$a" ] && unzip -qo "$a" -d "$T/$dir-x/$(basename "$a" .aar)"; done
done

# make AGP-written values.xml digestible for aapt v1:
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format=".." name="android:y"/> -> <attr name="android:y"/>
#    (a framework attr re-declared with a format)
find "$T/aars-x" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
  s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;'
#  forward references "@id/x" in layouts etc. (aapt2 accepts, aapt v1 does not) -> "@+id/x"
find "$T/aars-x" -path '*/res/*/*.xml' ! -path '*/res/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'

RES=(-S "$B/src/main/res")
PKGS=()
for d in "$T"/aars-x/*/; do
  d=${d%/}
  unjar "$d" "$T/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # library code references <pkg>.R if its R.txt is non-empty
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
for d in "$T"/aars-test-x/*/; do [ -d "$d" ] && unjar "${d%/}" "$T/aar-test-classes"; done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
PROPS
