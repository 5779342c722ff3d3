#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars/{main,test}: puts each
# AAR's classes on the class path, links every library's res and the app's own with Debian's aapt2
# into target/res.apk, compiles the R classes and names both for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
stamp=$t/res.apk
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml scripts -newer "$stamp" | head -1)" ]; then
  exit 0
fi
rm -rf "$t/aar" "$t/res" "$t/gen-r"
mkdir -p "$t/aar" "$t/res" "$t/gen-r" "$t/classes" "$t/test-classes/com/android/tools"
packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for f in "$t/aars/$scope"/*.aar; do
    name=$(basename "$f" .aar); d=$t/aar/$name
    unzip -qo "$f" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # android:lStar is newer than the API 29 framework that aapt2 links against.
      grep -rl 'lStar' "$d/res" | xargs -r sed -i '/lStar/d' || true
      aapt2 compile --dir "$d/res" -o "$t/res/$name.zip"
    fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
libs=()
for z in "$t"/res/*.zip; do [ "$z" = "$t/res/app.zip" ] || libs+=(-R "$z"); done
aapt2 link -o "$t/res.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R "$t/res/app.zip" \
  --java "$t/gen-r" --custom-package com.easy.bookkeeper --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$t/classes" $(find "$t/gen-r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/res.apk
android_custom_package=com.easy.bookkeeper
PROPS
