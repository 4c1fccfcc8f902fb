#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class output, resources beside them) and runs
# Debian's aapt over the app's resources and theirs: R.java into $1, the resource apk as $2.
# Usage: android-resources.sh <gen dir> <resource apk> <aar dir> <classes dir> <framework-res.apk>
set -euo pipefail
gen=$1; apk=$2; aars=$3; classes=$4; framework=$5
extra=(); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qo "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*'); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    extra+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$gen"
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -J "$gen" --custom-package jp.ralnelor.shinomas \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${extra[@]}" "${assets[@]}" \
  -I "$framework" -F "$apk"
