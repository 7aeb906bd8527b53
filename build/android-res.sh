#!/bin/sh
# Unpacks the Android libraries that Maven copied into $out/lib (.aar: classes and resources; .apklib: sources
# and resources), then has Debian's aapt build R.java and the resource table that Robolectric loads.
set -e
out=${1:-target}
lib=$out/lib
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r
res=""
for f in $lib/*.aar $lib/*.apklib; do
  name=$(basename "${f%.*}")
  rm -rf "$lib/$name" && unzip -q -o "$f" -d "$lib/$name"
  case $name in
    monitor) unzip -q -o "$lib/$name/classes.jar" -d $out/test-classes ;;
    *) [ -f "$lib/$name/classes.jar" ] && unzip -q -o "$lib/$name/classes.jar" -d $out/classes ;;
  esac
  [ -d "$lib/$name/res" ] && [ -n "$(ls "$lib/$name/res")" ] && res="$res -S $lib/$name/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages android.support.v7.appcompat:com.handmark.pulltorefresh.library:com.caltatia.pic \
  -I $framework -J $out/generated-sources/r -F $out/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.caltatia.mmsh\n' \
  "$(cd $out && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $out/test-classes/com/android/tools/test_config.properties
