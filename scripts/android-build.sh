#!/usr/bin/env bash
# Android part of the plain-Maven build. Run by maven-antrun-plugin in generate-sources,
# after maven-dependency-plugin copied the .aar files:
#   <build>/aar-files/*.aar       compile-scope AARs
#   <build>/test-aar-files/*.aar  every AAR incl. test scope
# It
#   1. explodes each AAR into <build>/aars/<name>/ and unzips its classes.jar (+ libs/*.jar)
#      into <build>/classes (on the compile and the test class path);
#   2. unzips the classes of test-only AARs (androidx.test:monitor, ...) into <build>/test-classes;
#   3. runs Debian's aapt once over app res + every AAR res dir: R.java for the app package
#      and (--extra-packages) for every AAR's manifest package, since AAR classes.jar files
#      carry no R classes; the same call writes the binary resource package <build>/resources.ap_;
#   4. writes <build>/test-classes/com/android/tools/test_config.properties, which Robolectric
#      (binary resources mode) reads to find the manifest, the .ap_ and the R package.
# Usage: android-build.sh <basedir> <build-dir> <app-package> <jar-tool>
set -euo pipefail
base=$1 build=$2 pkg=$3 jar=${4:-jar}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then bash "$(dirname "$0")/install-prereqs.sh"; fi
shopt -s nullglob

unzip_into() { # <archive> <dest-dir>
  mkdir -p "$2"; (cd "$2" && "$jar" xf "$1")
}

# 1. compile-scope AARs
mkdir -p "$build/aars" "$build/classes" "$build/test-classes"
for aar in "$build"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir=$build/aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip_into "$aar" "$dir"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip_into "$j" "$build/classes"; done
done

# 2. test-only AARs
for aar in "$build"/test-aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$build/aar-files/$name.aar" ] && continue
  dir=$build/test-aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip_into "$aar" "$dir"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip_into "$j" "$build/test-classes"; done
done
rm -rf "$build/classes/META-INF/MANIFEST.MF" "$build/test-classes/META-INF/MANIFEST.MF"

# 3. aapt: R classes + resources.ap_
manifest=$base/src/main/AndroidManifest.xml
rdir=$build/generated-sources/r
apk=$build/resources.ap_
rm -rf "$rdir"; mkdir -p "$rdir"
res_args=(-S "$base/src/main/res")   # app first: it wins over library resources
extra=""
# the rating dialog stand-in of stubs/ brings its own layout, with R in its package
if [ -d "$base/stubs/res" ]; then res_args+=(-S "$base/stubs/res"); extra=com.b.a; fi
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
for aar in "$build"/aar-files/*.aar; do  # only AARs of the current dependency set
  dir=$build/aars/$(basename "$aar" .aar)
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ] && [ "$p" != "$pkg" ]; then
      case ":$extra:" in *":$p:"*) ;; *) extra=${extra:+$extra:}$p ;; esac
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
done
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" -I "$framework" \
  -J "$rdir" ${extra:+--extra-packages "$extra"} -F "$apk"

# 4. Robolectric's build-system config
props=$build/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$apk" "$pkg" > "$props"
