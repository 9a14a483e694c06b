#!/bin/bash
# aar-unpack.sh AAR_FILES_DIR OUT_DIR: unpacks each X.aar into OUT_DIR/X/ (classes.jar, libs/, res/, R.txt, manifest).
# maven-dependency-plugin cannot unpack an .aar ("No such archiver: 'aar'"); the JDK's jar tool can.
set -euo pipefail
IN=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
for f in "$IN"/*.aar; do
  [ -e "$f" ] || continue
  d="$OUT/$(basename "$f" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  rm -rf "$d/jni"
done
