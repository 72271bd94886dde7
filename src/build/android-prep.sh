#!/bin/bash
# Android build steps Maven has no plugin for. Run by maven-antrun-plugin in generate-sources.
#  1. explode every AAR that maven-dependency-plugin copied to target/aar-files (compile scope)
#     and target/aar-test-files (test scope)
#  2. put each AAR's classes.jar (and libs/*.jar) into target/classes resp. target/test-classes,
#     so javac and surefire/Robolectric see them (Maven itself puts no AAR on a class path)
#  3. ONE aapt run over the app res, the AR library res and every AAR's res:
#     -> target/generated-sources/aapt/**/R.java (an R per package, all with the same ids)
#     -> target/app-res.apk (resources.arsc, compiled xml, assets, binary manifest) for Robolectric
# Usage: android-prep.sh <basedir> <build-dir>
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$OUT/generated-sources/aapt"

explode() {   # explode <dir-with-.aar-files> <exploded-dir> <classes-dir>
  local src="$1" dst="$2" classes="$3"
  mkdir -p "$dst" "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$dst/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      if unzip -Z1 "$j" | grep -q '^META-INF/'; then
        # exit 11 = nothing but META-INF in the jar (support-v4's: an umbrella AAR)
        unzip -qq -o "$j" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]
      else
        unzip -qq -o "$j" -d "$classes"
      fi
    done
  done
}
explode "$OUT/aar-files"      "$OUT/aar"      "$OUT/classes"
explode "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/test-classes"

rm -rf "$GEN"; mkdir -p "$GEN"
# left-most -S wins: the app first, then the AR library, then the AARs
S_ARGS=()
for d in "$BASE/src/main/res" "$BASE/src/main/res-ar"; do
  [ -d "$d" ] && S_ARGS+=(-S "$d")
done
PKGS=(com.brarefen.ar)
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then S_ARGS+=(-S "$dir/res"); fi
done < <(find "$OUT/aar" -maxdepth 2 -name AndroidManifest.xml | sort)
A_ARGS=()
[ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/app-res.apk"
echo "android-prep: $(ls "$OUT/aar" | wc -l) AARs, $(( ${#S_ARGS[@]} / 2 )) res dirs, $(find "$GEN" -name R.java | wc -l) R.java"
