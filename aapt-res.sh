#!/bin/bash
# Compile Android resources with Debian's aapt (v1):
#  - R.java for the app package, every unpacked AAR's package and our vendored SDK packages
#  - a resources apk (target/app.ap_) that Robolectric loads in binary-resources mode.
# Usage: aapt-res.sh <basedir> <build-dir>   (needs: apt-get install aapt android-framework-res unzip)
set -euo pipefail
BASE=${1:-.}; T=${2:-$BASE/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OWN_EXTRA_PKGS="com.brabelor com.lorroto.wogoffwall"
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"

# explode the AARs copied by maven-dependency-plugin:copy-dependencies
for kind in aar aar-test; do
  rm -rf "$T/$kind"; mkdir -p "$T/$kind"
  for f in "$T/$kind-files"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/$kind/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  done
done

res_args=(-S "$BASE/src/main/res")          # first -S wins on conflicts
pkgs=()
for d in "$T"/aar/*/; do
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "${d%/}/res")
  fi
done
pkgs+=($OWN_EXTRA_PKGS)
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra" -F "$T/app.ap_"
