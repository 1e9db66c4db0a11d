#!/usr/bin/env bash
# Android step of the Maven build, called from pom.xml at generate-sources, after
# maven-dependency-plugin copied every AAR of the closure into TARGET/aars/NAME.aar. It:
#  1. unpacks each AAR into TARGET/aars/NAME/ and its classes.jar (and libs/*.jar) into
#     TARGET/classes, which is on the compile and the test class paths;
#  2. copies each library's res/ to TARGET/aar-res/NAME/ and edits the copy where aapt 1
#     refuses it: <id name="x"/> values, format= on android: attributes, @id/ references;
#  3. runs ONE aapt over src/main/res and every library res: all R classes into
#     TARGET/generated-sources/r (the app's, coui.support.appcompat's over the same
#     resources, each library's), and the resource package TARGET/resources.ap_;
#  4. writes Robolectric's com/android/tools/test_config.properties into TARGET/test-classes.
# Usage: android-res.sh BASEDIR TARGET
set -euo pipefail
base=$(cd "$1" && pwd); target=$2
app_pkg=com.oplus.heartrate.detect
extra_pkgs=(coui.support.appcompat)   # second R over the app's own resources
no_r_pkgs=" androidx.cardview "       # its R is committed in src/main/java
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
  echo "android-res.sh: needs apt packages aapt and android-framework-res" >&2; exit 1; }

aars=$target/aars libres=$target/aar-res gen=$target/generated-sources/r
rm -rf "$libres" "$gen"; mkdir -p "$libres" "$gen" "$target/classes"

res_args=(-S "$base/src/main/res")
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  cp -r "$dir/res" "$libres/$name"
  res_args+=(-S "$libres/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [[ "$no_r_pkgs" == *" $pkg "* ]] || extra_pkgs+=("$pkg")
done
rm -rf "$target/classes/META-INF"

find "$libres" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
  -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
find "$libres" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${extra_pkgs[*]}")
echo "aapt: R for $app_pkg:$extra"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_pkg
PROPS
