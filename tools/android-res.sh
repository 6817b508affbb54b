#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied, un-shades the Kotlin Android
# Extensions plugin, runs Debian's aapt over the app's and the libraries' res/, and writes the
# file by which Robolectric finds the manifest and the compiled resources.
# Usage: android-res.sh <basedir> <target> <android.package>
set -euo pipefail
BASE="$1"; TARGET="$2"; PACKAGE="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
    echo "aapt and $FRAMEWORK are needed: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. AARs: main ones into target/classes, test-only ones into target/test-classes
mkdir -p "$TARGET/aars" "$TARGET/classes" "$TARGET/test-classes"
for aar in "$TARGET"/aar-files-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$TARGET/aars/$name"
    [ -f "$dir/.unpacked" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$TARGET/aar-files/$name.aar" ]; then into="$TARGET/classes"; else into="$TARGET/test-classes"; touch "$dir/.test-only"; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # test-only jars carry Kotlin module metadata newer than this compiler reads
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$into" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module'
    done
    touch "$dir/.unpacked"
done

# 2. The Kotlin Android Extensions jar is built for the embeddable compiler: map its IntelliJ
#    classes back to the plain compiler's
PLUGINS="$TARGET/kotlin-plugins"
if [ ! -f "$PLUGINS/kotlin-android-extensions-unshaded.jar" ]; then
    java -cp "$PLUGINS/asm.jar:$PLUGINS/asm-commons.jar" "$BASE/tools/Relocate.java" \
        "$PLUGINS/kotlin-android-extensions.jar" "$PLUGINS/kotlin-android-extensions-unshaded.jar" \
        org/jetbrains/kotlin/com/intellij/=com/intellij/
fi

# 3. aapt: R for the app and for each library package, and the resources.ap_
RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=()
for dir in "$TARGET"/aars/*/; do
    [ -f "$dir/.test-only" ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
    -J "$TARGET/generated-sources/r" --extra-packages "$EXTRA" \
    -F "$TARGET/resources.ap_"

# 4. Robolectric reads this from the test class path
CONFIG="$TARGET/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$CONFIG"
cat > "$CONFIG/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PACKAGE
EOF
