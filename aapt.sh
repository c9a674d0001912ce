#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
#   usage: aapt.sh TARGET_DIR      (TARGET_DIR = ${project.build.directory})
# Needs Debian's aapt, android-framework-res and unzip.
# Reads  TARGET_DIR/aars-main.txt, aars-all.txt  (AAR paths from dependency:build-classpath)
# Writes TARGET_DIR/classes/...            classes of every compile/runtime AAR
#        TARGET_DIR/test-classes/...       classes of every test-only AAR (androidx.test:monitor)
#        TARGET_DIR/generated-sources/r    R.java of the app and of the AAR packages that use one
#        TARGET_DIR/resources.ap_          compiled resources + binary manifest
#        TARGET_DIR/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
cd "$(dirname "$0")"
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/src/main/AndroidManifest.xml
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt.sh: needs: apt-get install aapt android-framework-res unzip" >&2; exit 1
fi

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(package_of "$MANIFEST")

rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

declare -A IS_MAIN=()
for aar in $(tr ':' ' ' < "$T/aars-main.txt"); do IS_MAIN[$aar]=1; done

RES=(-S src/main/res)   # the app's res first: the first -S wins
EXTRA=()                # AAR packages that need an R class
i=0
for aar in $(tr ':' ' ' < "$T/aars-all.txt"); do        # Maven's class-path order
  i=$((i + 1))
  dir=$T/aar/$i-$(basename "$aar" .aar)   # the index keeps runtime-1.1.1 (two groups) apart
  unzip -qqo "$aar" -d "$dir"
  out=$T/test-classes
  if [ -n "${IS_MAIN[$aar]:-}" ]; then out=$T/classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out"; fi
  done
  if [ "$out" = "$T/classes" ]; then
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then RES+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$T/assets/"; fi   # Iconify's font
    # An AAR ships no R class; its code reads fields of <its package>.R, which aapt writes,
    # with the app's ids, for each package in --extra-packages. Only the packages whose
    # classes use their R are listed.
    pkg=$(package_of "$dir/AndroidManifest.xml")
    if [ "$pkg" != "$APP_PKG" ] && [ -f "$dir/classes.jar" ] &&
       unzip -p "$dir/classes.jar" | grep -acF "${pkg//.//}/R\$" >/dev/null; then
      EXTRA+=("$pkg")
    fi
  fi
done

ARGS=(-M "$MANIFEST" -I "$FRAMEWORK" "${RES[@]}")
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
ARGS+=(-A "$T/assets")
if [ ${#EXTRA[@]} -gt 0 ]; then
  ARGS+=(--extra-packages "$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)")
fi
aapt package -f -m --auto-add-overlay "${ARGS[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app keeps its own Manifest.java (the JPush permission) in src/main/java.
rm -f "$T/generated-sources/r/${APP_PKG//.//}/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
