#!/bin/sh
# Unpacks the support library's AARs (classes into the build's classes), makes R and the
# resource table with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: sh build-tools/android-res.sh BUILD_DIR FRAMEWORK_RES_APK
set -e
T="$1"
FRAMEWORK="$2"
mkdir -p "$T/classes" "$T/unpacked" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=""
for a in "$T"/aars/*.aar; do
  d="$T/unpacked/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$a"); fi
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $RES \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.privitia.expresstrade\n' \
  "$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
