#!/bin/bash
# aapt-gen.sh AAR_DIR APP_RES MANIFEST GEN_DIR OUT_APK: R.java for the app and each AAR package, and resources.ap_.
set -euo pipefail
AAR_DIR=$1; APP_RES=$2; MANIFEST=$3; GEN=$4; APK=$5
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
args=(); pkgs=()
# alphabetical order puts appcompat-v7 ahead of support-compat (aapt: the first -S match wins)
for d in $(ls -d "$AAR_DIR"/*/ | sort); do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [[ " ${pkgs[*]} " == *" $p "* ]] || pkgs+=("$p")
  fi
done
mkdir -p "$GEN" "$(dirname "$APK")"
# the app's assets (read through getAssets()) go into the package beside the resources
ASSETS=$(dirname "$APP_RES")/assets; [ -d "$ASSETS" ] && args+=(-A "$ASSETS")
IFS=:; extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APP_RES" "${args[@]}" \
  -I "$FW" -J "$GEN" -F "$APK" ${extra:+--extra-packages "$extra"}
# the app's Manifest.java (permission names) stands in src/main/java already
rm -f "$GEN/com/ixtanix/together/Manifest.java"
