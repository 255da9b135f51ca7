#!/usr/bin/env bash
# Run by the pom at generate-sources, after the AAR dependencies are copied to target/aar/{main,test}:
# puts each AAR's classes.jar on its class path (unpacked into target/classes or target/test-classes),
# makes R.java and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -eu
top=$(pwd)
t=$top/target
res=()
packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  x=$t/aar-x/$(basename "$aar" .aar)
  rm -rf "$x" && mkdir -p "$x" && (cd "$x" && jar xf "$aar")
  case "$aar" in */main/*) classes=$t/classes ;; *) classes=$t/test-classes ;; esac
  [ -f "$x/classes.jar" ] && mkdir -p "$classes" && (cd "$classes" && jar xf "$x/classes.jar")
  [ -d "$x/res" ] && res+=(-S "$x/res") &&
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.priravo.ar_drawing_board
EOF
