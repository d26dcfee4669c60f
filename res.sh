# Unpacks the AARs that copy-dependencies left in target/aar-files, puts their classes on the class
# path, runs Debian's aapt over the app's res/ and theirs (R into generated-sources, the assets
# into the resource table), and tells Robolectric where the manifest and the resource table are.
set -e
T=target; M=src/main; rm -rf $T/aars $T/generated-sources/r; mkdir -p $T/aars $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aar-files/*.aar; do n=$(basename $f .aar); d=$T/aars/$n; mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res $S -A $M/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.veltanix.android.zena
P
