#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). It
#  1. unpacks every AAR that Maven resolved (lists from dependency:build-classpath, in Maven's
#     order) into target/aars/NAME (test-scope AARs into target/aars-test/NAME), and extracts
#     their classes.jar + libs/*.jar into target/classes (test ones into target/test-classes);
#  2. merges the AARs' manifests into the app's (build/MergeManifests.java);
#  3. runs Debian's aapt over src/main/res + stubs/res + every AAR's res/: R.java for the app
#     package, for each AAR package that has an R.txt, and
#     target/aapt/resources.ap_;
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resources.
# Args: BASEDIR BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
base=$1; target=$2; classes=$3; test_classes=$4
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# Debian's aapt (Android 10) and the API 29 framework resources: install them when missing and
# allowed (root with apt-get, as on CI), else stop with the command to run.
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "[android.sh] installing aapt android-framework-res" >&2
    apt-get update -q >&2 && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res >&2
  else
    echo "aapt or $framework missing: sudo apt-get install aapt android-framework-res" >&2; exit 1
  fi
fi

extract() { # ARCHIVE DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}
unpack_all() { # LISTFILE AARS_DIR CLASSES_DIR  -> prints the unpacked dirs in order
  [ -s "$1" ] || return 0
  tr ":" "\n" < "$1" | while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    dir=$2/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; extract "$aar" "$dir"
      [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$3"
      for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && extract "$lib" "$3"; done
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

mkdir -p "$classes" "$test_classes/com/android/tools"
mapfile -t aar_dirs < <(unpack_all "$target/aars.txt" "$target/aars" "$classes")
unpack_all "$target/aars-test.txt" "$target/aars-test" "$test_classes" >/dev/null

# ActionBarSherlock and AppCompat both declare attributes such as actionBarSize: let them share
# AppCompat's declarations (build/share_attrs.py).
for dir in "${aar_dirs[@]}"; do
  case $(basename "$dir") in actionbarsherlock-*)
    others=(); for o in "${aar_dirs[@]}"; do [ "$o" = "$dir" ] || [ ! -f "$o/res/values/values.xml" ] || others+=("$o"/res/values/values.xml); done
    python3 "$base/build/share_attrs.py" "$dir/res/values/values.xml" "${others[@]}";;
  esac
done

out=$target/aapt; gen=$target/generated-sources/r
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out/assets"

manifest_pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# Merged manifest: the app's, plus the AARs' permissions and components (build/MergeManifests.java)
app_pkg=$(manifest_pkg "$base/src/main/AndroidManifest.xml")
lib_manifests=()
for dir in "${aar_dirs[@]}"; do lib_manifests+=("$dir/AndroidManifest.xml"); done
java "$base/build/MergeManifests.java" "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml" "${lib_manifests[@]}"

# -S order is priority order (the first -S wins): app, data binding stand-in, AARs in Maven's order.
res=(-S "$base/src/main/res")
extra=()
if [ -d "$base/stubs/res" ]; then res+=(-S "$base/stubs/res"); extra+=(androidx.databinding.library); fi
for dir in "${aar_dirs[@]}"; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  # a non-empty R.txt: the library's classes may read <its package>.R, so generate that R too
  [ -s "$dir/R.txt" ] && extra+=("$(manifest_pkg "$dir/AndroidManifest.xml")")
done
extra_list=$(printf '%s\n' "${extra[@]}" | grep -vx "$app_pkg" | sort -u | paste -sd: -)

# target/assets: src/main/assets and pdf.js, which pom.xml copies and unpacks there in initialize
assets=(); assets_dir=$out/assets
if [ -d "$target/assets" ]; then assets=(-A "$target/assets"); assets_dir=$target/assets; fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra_list" \
  -F "$out/resources.ap_"

cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$assets_dir
android_custom_package=$app_pkg
PROPS
echo "[android.sh] ${#aar_dirs[@]} AARs; aapt: $(( ${#res[@]} / 2 )) res dirs; R for $app_pkg and $(echo "$extra_list" | tr ':' '\n' | wc -l) library packages"
