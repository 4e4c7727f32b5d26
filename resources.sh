#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (their classes onto the class
# path, their res/ folders and packages into the aapt call), makes the R classes and the resource
# package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=() packages=()
for scope in main test; do
  out=$t/classes
  [[ $scope == test ]] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/aar/"$scope"/*.aar; do
    [[ -e $aar ]] || continue
    dir=$t/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    [[ $scope == main ]] || continue
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done
# the R packages the sources import
packages+=($(grep -rhoE '^import [a-z0-9_.]+\.R;' src/main/java | sed -E 's/import (.*)\.R;/\1/'))
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
