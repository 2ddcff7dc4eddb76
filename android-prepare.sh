#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed (Maven
# puts no AAR on a class path), compiles the AIDL interfaces, links the resources with aapt
# and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
out=target
gen=$out/generated-sources/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$gen"
mkdir -p "$out/aar" "$gen" "$out/classes" "$out/test-aar-classes" "$out/test-classes/com/android/tools"

app_aars=$(tr ':' '\n' < "$out/aars.txt")
res_dirs=()
packages=()
unpack() { # $1 the AAR, $2 the folder its classes go to
  local dir="$out/aar/$(basename "$1" .aar)"
  [ -d "$dir" ] && return 0
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2" 2> /dev/null
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects aapt2's <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in $app_aars; do unpack "$aar" "$out/classes"; done
for aar in $(tr ':' '\n' < "$out/test-aars.txt"); do
  grep -qxF "$aar" <<< "$app_aars" || unpack "$aar" "$out/test-aar-classes"
done

find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o"$gen" {} \;

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets -F "$out/resources.ap_" -J "$gen" \
  --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.brinomex.audiocutter
PROPS
