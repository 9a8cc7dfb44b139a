#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar-files into plain classes:
# each AAR is unzipped into target/aar/<name>/ (its res/ and manifest serve aapt in app/), and its
# classes.jar and libs/*.jar are merged into target/classes. ARouter is built on the old support
# library, so arouter-api and arouter-compiler are jetified first (Jetify.java).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
t="$here/target"
rm -rf "$t/aar" "$t/jetified"
mkdir -p "$t/aar" "$t/jetified" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$t/aar/$n"
  unzip -q -o "$f" -d "$t/aar/$n"
done
cp=$(cat "$t/jetifier.classpath")
api=$(ls -d "$t"/aar/arouter-api-*)
compiler=$(ls "$t"/aar-files/arouter-compiler-*.jar)
java -cp "$cp" "$here/Jetify.java" \
  "$api/classes.jar" "$t/jetified/arouter-api.jar" \
  "$compiler" "$t/jetified/arouter-compiler.jar"
cp "$t/jetified/arouter-api.jar" "$api/classes.jar"
for d in "$t"/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$t/classes" -x 'META-INF/*' || true
    # Kotlin finds a library's top-level functions (core-ktx's View.isVisible) through its module file
    [ -f "$j" ] && unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true
  done
done
