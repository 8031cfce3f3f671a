#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources:  build-res.sh <basedir> <build-dir> <framework-res.apk>
# - puts every unpacked AAR's classes.jar (and libs/*.jar) onto the class paths
#   (main AARs -> target/classes, test-only AARs -> target/test-classes)
# - runs aapt over the app's res + every AAR's res, generating R.java for the app
#   package and for each library package, and the binary resources apk
# - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN"

unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 j
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  return 0
}

# unzip the AARs that maven-dependency-plugin copied (fresh each build)
for scope in main test; do
  rm -rf "$OUT/aars/$scope"; mkdir -p "$OUT/aars/$scope"
  for f in "$OUT"/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$OUT/aars/$scope/$n"
    unzip -qo "$f" -d "$OUT/aars/$scope/$n"
  done
done
# test-only AARs = test set minus main set (copy-dependencies' excludeScope does not filter them out)
for d in "$OUT"/aars/test/*/; do
  if [ -d "$d" ] && [ -d "$OUT/aars/main/$(basename "$d")" ]; then rm -rf "$d"; fi
done

# aapt (v1, Android 10) can't read two constructs that newer AGP writes into AAR values:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="float" name="android:x"/> inside declare-styleable -> <attr name="android:x"/>
find "$OUT/aars/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
# aapt1 wants an id declared before a plain @id/x reference (aapt2 doesn't): make layout references declaring
find "$OUT/aars/main" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'

RES_ARGS=(); PKGS=()
for d in "$OUT"/aars/main/*/; do
  d=${d%/}
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
if [ -d "$OUT/aars/test" ]; then
  for d in "$OUT"/aars/test/*/; do unpack_classes "${d%/}" "$OUT/test-classes"; done
fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APK"
set +x
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "build-res.sh: ${#PKGS[@]} library R packages, apk $(stat -c %s "$APK") bytes"
