#!/usr/bin/env bash
# Android build step that Maven cannot do itself: puts the classes of every unpacked AAR on the
# class path, compiles the app's and the AARs' resources with aapt (making the R classes and the
# binary resources Robolectric loads), and tells Robolectric where they are.
# The AARs are copied to <target>/aar by Maven and unpacked here.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar; gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=(-S "$base/src/main/res"); packages=com.quavetia.app.base:com.quavetia.app.matisse
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name/
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  out=$target/classes; [ "$name" = monitor ] && out=$target/test-classes
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.apk" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.obmeza.app.clone
PROPS
