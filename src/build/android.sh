#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes into target/classes, test-only ones into target/test-classes), then makes
# R for the app and each library and the resource package Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar/exploded"

unpack() { # aar, destination of its classes
  local dir="$out/aar/exploded/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  echo "$dir"
}

res=(-S src/main/res)
packages=()
for aar in "$out"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$out/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$out/aar/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
