# Makes R.java and target/resources.ap_ with Debian's aapt, and unpacks the .aar/.apklib libraries.
set -e
cd "$(dirname "$0")"
T=target; X=$T/aar; C=$T/aar-classes; A=$T/apklib-src
mkdir -p $X $C $A $T/generated-sources/r $T/classes/com/android/tools
SARGS=""; PK=""
for f in $X/*.aar $X/*.apklib; do n=${f%.*}
  [ -d $n ] || { mkdir -p $n; unzip -q -o $f -d $n; [ -f $n/classes.jar ] && unzip -q -o $n/classes.jar -d $C -x 'META-INF/*' || true; }
  if [ -d $n/res ] && [ -n "$(ls $n/res)" ]; then SARGS="$SARGS -S $n/res"; PK="$PK:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)"; fi
  case $f in *.apklib) mkdir -p $A/com/viewpagerindicator
    cp $n/src/com/viewpagerindicator/CirclePageIndicator.java $n/src/com/viewpagerindicator/PageIndicator.java $A/com/viewpagerindicator/;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $SARGS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PK#:}
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$(pwd)/$T/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
  > $T/classes/com/android/tools/test_config.properties
