#!/usr/bin/env bash
# Called by pom.xml: Maven puts no AAR on a class path, so this unpacks each AAR's classes onto
# the class paths and compiles the app's resources with those of the AARs through Debian's aapt,
# which writes R for the app and for each AAR's package.
# Usage: build-aars.sh AAR_DIR CLASSES_DIR TEST_CLASSES_DIR R_DIR RESOURCES_APK
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 r_dir=$4 apk=$5
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$classes" "$test_classes" "$r_dir"
res=() pkgs=()
for kind in main test; do
  out=$classes; [ $kind = test ] && out=$test_classes
  for aar in "$aars"/$kind/*.aar; do
    dir=$aars/x/$(basename "$aar" .aar)
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $kind = main ]; then
      [ -d "$dir/res/values" ] && res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$r_dir" -F "$apk"
