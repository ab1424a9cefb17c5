#!/bin/bash
# Compile app + AAR resources with Debian's aapt (v1) against framework-res.apk (API 29).
# usage: build/aapt.sh <project basedir> <project build dir>
# Inputs : <basedir>/src/main/{AndroidManifest.xml,res,assets}, <build>/aars/*.aar and <build>/aars-test/*.aar
#          (copied there by maven-dependency-plugin:copy)
# Outputs: <build>/aapt/gen (R.java for the app + every AAR package), <build>/aapt/resources.ap_
set -euo pipefail
B=$1; T=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$T/aapt
# 1. unpack each AAR copied by maven-dependency-plugin: target/aars/X.aar -> target/aar/X/ (same for aars-test)
for kind in aar aar-test; do
  rm -rf "$T/$kind"; mkdir -p "$T/$kind"
  for f in "$T/${kind/aar/aars}"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$T/$kind/$n"
    (cd "$T/$kind/$n" && jar xf "$f")
  done
done
# 2. resources
rm -rf "$OUT"; mkdir -p "$OUT/gen" "$OUT/libres"
S=(-S "$B/src/main/res")
PKGS=""
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  # package of the library, for its own R class
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/libres/$n"
    S+=(-S "$OUT/libres/$n")
  fi
  # R class only for libraries that have resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then
    case ":$PKGS:" in *":$p:"*) ;; *) PKGS="$PKGS:$p";; esac
  fi
done
PKGS=${PKGS#:}
# aapt2 writes <id name="x"/> in AAR values; aapt v1 only knows <item type="id" name="x"/>
find "$OUT/libres" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
A=()
[ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/gen" --extra-packages "$PKGS" \
  -F "$OUT/resources.ap_"
