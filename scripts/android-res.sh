#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class paths), compiles the resources with Debian's aapt
# into R.java and the resource apk Robolectric reads, and makes the stand-in servers' TLS key.
set -eu
cd "$(dirname "$0")/.."
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # list-file classes-dir
  tr ':' '\n' < "$1" | grep '\.aar$' | while read -r aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qq -o "$j" -d "$2"; }; done
    echo "$d"
  done
}
unpack $T/aars.txt $T/classes > $T/aar-dirs.txt
unpack $T/test-aars.txt $T/test-classes > /dev/null
res=(); pkgs=()
for d in $(cat $T/aar-dirs.txt); do
  [ -d "$d/res" ] || continue
  # forms that aapt v1 rejects, and the one attribute newer than its framework apk (android:lStar)
  grep -rlE '<id name=|<attr name="android:[^"]*" format=|<attr format="[^"]*" name="android:|android:lStar|<dimen name="[^"]*">[0-9.]+%' "$d/res" 2>/dev/null | xargs -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="lStar" format="float"/>#' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="fraction" name="\1">\2</item>#'
  # @id/x used before its @+id/x
  grep -rl '"@id/' "$d"/res/layout* 2>/dev/null | xargs -r sed -i 's#"@id/#"@+id/#g'
  res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$p" = androidx.asynclayoutinflater ] && continue
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" 2>/dev/null | grep -aq "${p//./\/}/R\\$"; then pkgs+=("$p")
  elif grep -rqs "import ${p}\.R;\|${p}\.R\." src/main/java stubs/lib; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/r ${extra:+--extra-packages $extra} -F $T/resources.ap_
# javadoc out (faster compiles); lStar keeps its old name as an alias
find $T/generated-sources/r -name R.java | xargs perl -0pi -e 's#/\*\*.*?\*/##gs; s#(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)#$1 public static final int ColorStateListItem_android_lStar=$2;#g'
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privebex.android.truetarget
P
if [ -f stubs/hosts ] && [ ! -f $T/stub-tls.p12 ]; then
  san=$(tr -s ' \n' '\n\n' < stubs/hosts | grep -v '^127\.\|^$' | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias stub -storetype PKCS12 -keystore $T/stub-tls.p12 \
    -storepass changeit -keypass changeit -dname CN=stub -ext "SAN=$san" >/dev/null 2>&1
fi
