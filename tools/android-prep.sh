#!/usr/bin/env bash
# Android resource/AAR step of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath):
#     classes.jar + libs/*.jar -> target/classes (app's AARs) or target/test-classes (test-only AARs)
#  2. copies each AAR's res/ through AndroidPrep filter-res (drops -v30+ folders and references to
#     framework attributes/resources unknown to API 29, the framework aapt v1 links against)
#  3. merges the AAR manifests into the app manifest (for Robolectric: providers, services, meta-data)
#  4. links everything with aapt v1 into target/android/resources.ap_ + R.txt
#  5. writes R.java for the app package, the extra app packages and every library package,
#     BuildConfig.java, and com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_ID:?}" "${FRAMEWORK_RES:?}" "${ANDROID_ALL_JAR:?}" "${M2_REPO:?}"
EXTRA_R_PACKAGES="${EXTRA_R_PACKAGES:-}"
VERSION_CODE="${VERSION_CODE:-1}"
VERSION_NAME="${VERSION_NAME:-1.0}"
DEBUG="${DEBUG:-true}"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"

A="$BUILD_DIR/android"                      # work dir
GEN="$BUILD_DIR/generated-sources/android"  # R.java, BuildConfig.java (added as source root by build-helper)
GEN_TRES="$BUILD_DIR/generated-test-resources/android"  # test_config.properties (added as test resource root)
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_ALL_JAR" ] || { echo "$ANDROID_ALL_JAR not found" >&2; exit 1; }

rm -rf "$A/aars" "$A/res" "$A/assets" "$A/aapt-r" "$A/tool" "$GEN" "$GEN_TRES"
mkdir -p "$A/aars" "$A/res" "$A/assets" "$A/aapt-r" "$A/tool" "$GEN" "$GEN_TRES/com/android/tools" "$CLASSES" "$TEST_CLASSES"

javac -nowarn -d "$A/tool" "$BASEDIR/tools/AndroidPrep.java"
TOOL=(java -cp "$A/tool" AndroidPrep)

# framework resources known to API 29: "type/name" of every public entry of framework-res.apk
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([^:]*\): flags=0x\([4-7c-f]\)[0-9a-f]\{7\}$/\1/p' > "$A/framework-public.txt"

# ---- 1. unpack
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t AAR_ALL < <(read_list "$A/aar-all.txt")
mapfile -t AAR_MAIN < <(read_list "$A/aar-main.txt")
declare -A IS_MAIN=()
for f in "${AAR_MAIN[@]}"; do IS_MAIN["$f"]=1; done

RES_ARGS=()       # -S ... in classpath order (dependents before their dependencies)
FILTER_ARGS=()
PKG_ARGS=()       # libpkg=libdir/R.txt
LIB_MANIFESTS=()
: > "$A/filter-report.txt"
: > "$A/aar-packages.txt"
for aar in "${AAR_ALL[@]}"; do
  rel="${aar#"$M2_REPO"/}"                        # group/path/artifact/version/artifact-version.aar
  ver_dir=$(dirname "$rel"); art_dir=$(dirname "$ver_dir")
  name="$(dirname "$art_dir" | tr '/' '.'):$(basename "$art_dir"):$(basename "$ver_dir")"
  d="$A/aars/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -n "${IS_MAIN[$aar]:-}" ]; then dest="$CLASSES"; else dest="$TEST_CLASSES"; fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  echo "$name $pkg" >> "$A/aar-packages.txt"
  LIB_MANIFESTS+=("$d/AndroidManifest.xml")
  [ -n "$pkg" ] && PKG_ARGS+=("$pkg=$d/R.txt")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    FILTER_ARGS+=("$d/res" "$A/res/$name")
    RES_ARGS+=(-S "$A/res/$name")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
done
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$A/assets/"
# jar metadata that must not land in a class folder
rm -rf "$CLASSES/module-info.class" "$CLASSES/META-INF/MANIFEST.MF" "$CLASSES/META-INF/versions" \
       "$TEST_CLASSES/module-info.class" "$TEST_CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/versions"

# ---- 2. filter resources (app's own res too)
APP_S=()
if [ -d "$APP_RES" ]; then FILTER_ARGS=("$APP_RES" "$A/res/_app" "${FILTER_ARGS[@]}"); APP_S=(-S "$A/res/_app"); fi
"${TOOL[@]}" filter-res "$A/framework-public.txt" "$A/filter-report.txt" "${FILTER_ARGS[@]}"

# ---- 3. merged manifest (compiled into the resources apk: Robolectric's PackageManager reads it from there)
"${TOOL[@]}" merge-manifest "$A/framework-public.txt" "$A/filter-report.txt" "$MANIFEST" "$APP_ID" "$A/AndroidManifest.xml" "${LIB_MANIFESTS[@]}"

# ---- 4. aapt v1 link
ASSET_ARGS=()
[ -n "$(ls -A "$A/assets")" ] && ASSET_ARGS=(-A "$A/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
  -M "$A/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${APP_S[@]}" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --version-code "$VERSION_CODE" --version-name "$VERSION_NAME" \
  -J "$A/aapt-r" --output-text-symbols "$A" \
  -F "$A/resources.ap_"

# ---- 5. R classes (app package + extra app packages: all symbols; each library: its own R.txt)
"${TOOL[@]}" gen-r "$A/R.txt" "$GEN" "$A/filter-report.txt" "$ANDROID_ALL_JAR" \
  "$APP_ID:${EXTRA_R_PACKAGES//,/:}" "${PKG_ARGS[@]}"

mkdir -p "$GEN/${APP_ID//.//}"
cat > "$GEN/${APP_ID//.//}/BuildConfig.java" <<EOF
/* generated by tools/android-prep.sh */
package $APP_ID;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("$DEBUG");
  public static final String APPLICATION_ID = "$APP_ID";
  public static final String BUILD_TYPE = "${BUILD_TYPE:-debug}";
  public static final String FLAVOR = "${FLAVOR:-}";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
  public static final String SERVER_URL = "${SERVER_URL:-}";
}
EOF

# ---- Robolectric: where the merged manifest and the binary resources are
cat > "$GEN_TRES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=$APP_ID
EOF

echo "android-prep: ${#AAR_ALL[@]} AARs (${#AAR_MAIN[@]} for the app), $(grep -c . "$A/filter-report.txt" || true) filter actions (target/android/filter-report.txt)"
