#!/bin/bash
# Build step (generate-sources): unpacks the AAR dependencies that copy-dependencies put in
# target/aars (classes into target/classes, res/ to aapt) and target/test-aars (classes into
# target/test-classes), makes the R classes and the resource APK
# with Debian's aapt, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
# own R packages that the code imports or uses and the tree does not hold
own_packages="com.lormeren.social:com.lormeren.commons:br.com.lormeren.ln:com.lormeren.smartads:com.lormeren.gamestats:com.lormeren.smartdeeplink:com.lormeren.playgames"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
packages=$own_packages
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # the old support library's resources stand in androidx core under the same names
  case "$pkg" in android.support.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res");; esac
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
# AARs that only the tests use (Robolectric's androidx.test): classes into target/test-classes
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$target/aars/$(basename "$aar")" ] && continue
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/test-classes" && jar xf "$dir/classes.jar"); fi
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.galrelio.buraco
PROPS
