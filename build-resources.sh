#!/usr/bin/env bash
# Called by the build (pom.xml) in generate-sources: unpacks each AAR of the support library,
# puts its classes into target/classes, and runs aapt over the app's and the AARs' resources,
# which makes the R classes and the resources apk. The AARs that only the tests use (target/test-aars)
# give their classes to the test classes. Last, it points Robolectric at the resources apk.
# Arguments: target dir, generated source dir, classes dir, test classes dir, framework-res.apk.
set -euo pipefail
base=$(pwd)
target=$1 generated=$2 classes=$3 test_classes=$4 framework=$5
mkdir -p "$generated" "$classes" "$target/assets" "$test_classes/com/android/tools"
cd "$target/aars"
res=() pkgs=()
for aar in *.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "../$aar")
  if [ -f "$d/classes.jar" ]; then (cd "$classes" && jar xf "$target/aars/$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$(basename "$aar")" ] || (cd "$test_classes" && jar xf "$aar" classes.jar && jar xf classes.jar && rm classes.jar)
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$generated" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" "$target/assets" \
  > "$test_classes/com/android/tools/test_config.properties"
