#!/usr/bin/env bash
# Compiles the app's and the libraries' resources with Debian's aapt (Android 10):
# R classes with final ids for at.ixronex.card360, com.melvitra.customerportal and each library
# package that carries resources, and the resources file that Robolectric reads.
# First it unpacks each AAR: its classes.jar (and libs/) into the class output, its res/ for aapt.
# Usage: resources.sh AAR_FILES AAR_DIR CLASSES_DIR RES_DIR MANIFEST ASSETS_DIR R_OUT_DIR APK_OUT
set -euo pipefail
files=$1 aar=$2 classes=$3 res=$4 manifest=$5 assets=$6 rout=$7 apk=$8
framework=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p "$aar" "$classes"
for f in "$files"/*.aar; do
  dir=$aar/$(basename "$f" .aar)
  [ -d "$dir" ] && continue
  unzip -q -o "$f" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"
  done
done

# aapt 1 knows no `<id name="x"/>` tag (newer AGP output), and core 1.9.0 declares the API-31
# attribute android:lStar, which the API-29 framework lacks.
{ grep -rlE '<id name=' "$aar"/*/res/values* || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
{ grep -rl 'android:lStar' "$aar"/*/res/values* || true; } | xargs -r sed -i -E 's#<attr name="android:lStar"\s*/>##g'

args=() packages=com.melvitra.customerportal:com.melvitra.consent
for dir in "$aar"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages+=":$pkg"
done

rm -rf "$rout" && mkdir -p "$rout" "$(dirname "$apk")"
aapt package -f -m -J "$rout" -M "$manifest" -S "$res" "${args[@]}" --auto-add-overlay \
  --extra-packages "$packages" -I "$framework" -F "$apk"

# The assets go into the file as they are: aapt refuses names with spaces, which the app's own
# offline page has.
if [ -d "$assets" ]; then
  (cd "$(dirname "$assets")" && jar uMf "$apk" "$(basename "$assets")")
fi

# core's ColorStateListInflaterCompat reads the android:lStar index: it is the app-namespace one.
{ grep -rl 'ColorStateListItem_lStar = ' "$rout" || true; } | xargs -r sed -i -E \
  's#^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#'
