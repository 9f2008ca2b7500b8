#!/bin/bash
# Unpacks the aar dependencies (Maven has no unpacker for them) and makes R and the
# resource package with Debian's aapt, for the build and for Robolectric's binary resources.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$T/aar/$name" && mkdir -p "$T/aar/$name" && unzip -q -o "$aar" -d "$T/aar/$name"
  case "$name" in
    monitor|espresso-idling-resource) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay --extra-packages in.srain.cube.views.ptr \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $T/aar/ultra-ptr/res \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
