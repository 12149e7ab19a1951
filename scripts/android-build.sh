#!/usr/bin/env bash
# Puts the AndroidX AARs' classes on Maven's class path and runs Debian's aapt over the
# project's manifest, resources and assets: it writes io.talbevo.sdk.R (and each AAR's R)
# and the resources apk that Robolectric loads.
set -euo pipefail
target="$1"
repository="$2"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    dir="$target/aar/unpacked/$scope/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --custom-package io.talbevo.sdk \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

# OpenCV's JVM build carries the Linux natives; System.loadLibrary("opencv_java4") finds this copy
# on -Djava.library.path.
case "$(uname -m)" in
  aarch64|arm64) arch=ARMv8 ;;
  *) arch=x86_64 ;;
esac
mkdir -p "$target/native"
unzip -qq -o -j "$repository/org/openpnp/opencv/4.9.0-0/opencv-4.9.0-0.jar" \
  "nu/pattern/opencv/linux/$arch/libopencv_java490.so" -d "$target/native"
mv "$target/native/libopencv_java490.so" "$target/native/libopencv_java4.so"
