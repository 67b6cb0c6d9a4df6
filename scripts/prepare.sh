#!/bin/bash
# Runs at generate-sources (pom.xml): unpacks the AARs that Maven copied, puts their classes
# into target/classes (test AARs into target/test-classes), and runs Debian's aapt once over
# src/main/res plus every library's res/ to make R.java and target/resources.ap_.
# usage: prepare.sh AAR_DIR TARGET_DIR   (run from the project folder)
set -euo pipefail
aars=$1; target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar"
res=(); pkgs=(); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d src/main/res ] && res+=(-S src/main/res)
unpack() {  # unpack AAR into target/aar/NAME and its classes into $2
  local dir=$target/aar/$(basename "$1" .aar)
  rm -rf "$dir"; unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$target/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
for aar in "$aars"/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
