#!/bin/bash
# $1 = project basedir, $2 = build directory (target/). Runs in generate-sources after
# dependency:copy-dependencies put the AARs in <build>/aar-files/. Produces:
#   <build>/aars/<artifactId>-<version>/     unpacked AARs (res/, AndroidManifest.xml, assets/ ...)
#   <build>/classes/                         every AAR's classes.jar and libs/*.jar, extracted
#   <build>/generated-sources/r/             R.java for the app package and every AAR package
#   <build>/android/resources.ap_, assets/   binary resources for Robolectric
set -euo pipefail
BASE=$1
T=${2:-$BASE/target}
GEN=$T/generated-sources/r
OUT=$T/android
CLS=$T/classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
# nothing to do when no resource, manifest, asset or AAR changed since the last run
STAMP=$T/android-prep.stamp
if [ -f "$STAMP" ] && [ -f "$OUT/resources.ap_" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$T/aar-files" \
    $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets" ) -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
touch "$STAMP.new"
rm -rf "$GEN" "$OUT" "$T/aars"; mkdir -p "$GEN" "$OUT/assets" "$T/aars" "$CLS"
# unzip is much faster than one JVM per archive; fall back to the JDK's jar tool
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi
res=(); pkgs=()
for aar in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  mkdir -p "$d"; x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$CLS"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 fixes: aapt2-style <id name=".."/> -> <item type="id" ../>;
    # a format on a framework attr (<attr format=".." name="android:x"/>) -> plain reference
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' {} +
    # aapt v1 rejects forward references (@id/x before @+id/x) that aapt2 accepts
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for AARs whose R.txt lists resources (the others never reference their R)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
rm -rf "$CLS/META-INF/MANIFEST.MF"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$OUT/assets/"; fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
mv "$STAMP.new" "$STAMP"
