#!/usr/bin/env bash
# Runs before kapt and kotlinc:
# 1. links the sources that sources.txt lists (paths under src/main/java, a folder takes all its
#    files; a line "-path" leaves that path out) into target/generated-sources/src, together with
#    the stand-ins under stubs/vendor/java;
# 2. aapt: R for the app's package and every package whose R the code or an AAR uses, and
#    target/resources.ap_ for Robolectric;
# 3. the synthetic view properties (stubs/synthetic) from the layouts.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
gen="$app/target/generated-sources"
aars="$root/libs/target/aar"
rm -rf "$gen/src" "$gen/r"
mkdir -p "$gen/src" "$gen/r"

cd "$root/src/main/java"
included=$(mktemp); excluded=$(mktemp)
while read -r line; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -z "$line" ] && continue
  if [[ $line == -* ]]; then find "${line#-}" -type f >> "$excluded"
  else find "$line" -type f >> "$included"; fi
done < "$app/sources.txt"
sort -u "$included" | grep -v -F -x -f <(sort -u "$excluded"; echo '//none//') \
  | grep -E '\.(kt|java)$' | grep -v -E '/R\$[a-z]+\.java$|\$\$ARouter\$\$Autowired\.kt$' \
  | while read -r f; do
      mkdir -p "$gen/src/$(dirname "$f")"
      ln -s "$root/src/main/java/$f" "$gen/src/$f"
    done
rm -f "$included" "$excluded"
cp -rs "$root/stubs/vendor/java/." "$gen/src/" 2>/dev/null || true

# aapt: the app's res, then each AAR's res (the old support library's AARs clash with androidx)
res_args=(-S "$root/src/main/res")
pkgs="com.cymerio.address:com.cymerio.auth:com.cymerio.certify:com.cymerio.crash:com.cymerio.feedback"
pkgs="$pkgs:com.cymerio.framework:com.cymerio.goods:com.cymerio.jsbridge:com.cymerio.seeding:com.cymerio.ui"
pkgs="$pkgs:com.cymerio.widget:com.dorvitra.code:com.cymerio.http:com.cymerio.push:com.cymerio.user"
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ $p == android.support* ]] && continue
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen/r" -F "$app/target/resources.ap_" --extra-packages "$pkgs"

cd "$root"
java stubs/synthetic/Synthetic.java src/main/res "$gen/synthetic" com.cymerio.qassistant
