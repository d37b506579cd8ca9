#!/bin/bash
# Runs at generate-sources: puts each AAR's classes on the class path and makes R with aapt.
#   - target/aars/main/*.aar -> their classes.jar unpacked into target/classes
#   - target/aars/test/*.aar -> into target/test-classes
#   - aapt: com.mobile.chatting.R into target/generated-sources/r, and the packaged resources
#     (target/resources.ap_) that Robolectric reads through com/android/tools/test_config.properties
set -e
cd "$(dirname "$0")/.."
T=target
unpack() { # $1 folder of AARs, $2 destination
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || true; }
    done
    rm -rf "$tmp"
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${ASSETS[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mobile.chatting
PROPS
[ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets" >> $T/test-classes/com/android/tools/test_config.properties

# The emulated phone is not rooted: the tests and the start run with this PATH, the machine's
# commands less "su" (tordalix RootChecker runs "su").
mkdir -p $T/phone-bin
for f in /usr/local/bin/* /usr/bin/* /bin/*; do
  [ "${f##*/}" = su ] || [ -e "$T/phone-bin/${f##*/}" ] || ln -s "$f" "$T/phone-bin/${f##*/}"
done
exit 0
