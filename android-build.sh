#!/bin/bash
# Android resource step, run by Maven (exec-maven-plugin, phase generate-sources).
#  - unzips every AAR copied by maven-dependency-plugin into target/aar/{main,test}
#  - puts each AAR's classes.jar (and libs/*.jar) onto the class path: main AARs -> target/classes,
#    test-only AARs (androidx.test:monitor, espresso-idling-resource) -> target/test-classes
#  - runs aapt: R.java for the app package and for every library package that has resources,
#    and target/resources.ap_ (resources.arsc + compiled XML + assets) for Robolectric's binary mode
#  - writes com/android/tools/test_config.properties onto the test class path
set -euo pipefail
BASEDIR=$1; TARGET=$2; PKG=$3; FRAMEWORK=$4
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

EXPLODED=$TARGET/aar/exploded
GEN=$TARGET/generated-sources/r
rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

RES_ARGS=(); PKGS=()
for aar in "$TARGET"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  if [ -f "$TARGET/aar/main/$name.aar" ]; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (v1) compatibility of AAPT2-era library values: <id name=".."/> -> <item type="id" ../>,
    # and no format= on android: attributes re-declared in a declare-styleable
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt (v1) does not accept forward references to ids declared later in the same layout
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$PKG\$" | sort -u | paste -sd: -)

ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$BASEDIR/src/main/AndroidManifest.xml"
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}"
  "${ASSETS[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  --extra-packages "$EXTRA"
  -F "$TARGET/resources.ap_")
echo "[android-build] ${AAPT_CMD[*]}" > "$TARGET/aapt-command.txt"
"${AAPT_CMD[@]}"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PKG
PROPS
