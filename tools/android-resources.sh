#!/usr/bin/env bash
# Android step of the Maven build (run by exec-maven-plugin in generate-sources).
# Maven puts no AAR on a class path, so this unpacks each AAR dependency: its classes.jar (and libs/)
# go into target/classes (test-only AARs into target/test-classes), its res/ and assets/ are merged.
# The old android.support AARs (aars/support) give classes only: their resources clash with androidx's.
# Debian's aapt then writes R.java for the app (final ids) and for every library package, and the
# resource APK that Robolectric reads, named with the manifest and assets in test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$(pwd)/target}
PLATFORM=$T/platform/android-all.jar   # android-all 14: aapt reads it; Debian's framework-res.apk lacks android:lStar
rm -rf $T/aar $T/merged-assets $T/generated-sources/r
mkdir -p $T/aar $T/merged-assets $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=() packages=()
for f in $T/aars/main/*.aar $T/aars/test/*.aar $T/aars/support/*.aar; do
  [ -f "$f" ] || continue
  case "$f" in */test/*) [ -f $T/aars/main/$(basename "$f") ] && continue ;; esac
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=$T/classes
  case "$f" in */test/*) out=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$out"; fi
  done
  case "$f" in */support/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt predates the short <id name=".."/> form.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/merged-assets/; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/merged-assets/; fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $PLATFORM -A $T/merged-assets -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=singles420.entrision.com.singles420
EOF
