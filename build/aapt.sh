#!/bin/bash
# Copies src/main/java less the files in build/excluded.txt into the generated source root that both
# compilers read, unpacks the AAR dependencies onto the class path and links all resources with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/generated-sources/main $T/aar-x $T/generated-sources/r
mkdir -p $T/generated-sources/main $T/aar-x $T/classes $T/generated-sources/r
cp -r src/main/java/. $T/generated-sources/main/
grep -v '^\s*\(#\|$\)' build/excluded.txt | sed 's/\s.*//' | (cd $T/generated-sources/main && xargs -r rm -f)
S=(-S src/main/res); P=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values*/*.xml; S+=(-S $d/res); fi
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
# The project's own packages that import an R of their own: they share the app's resources.
P+=(com.ss.arison com.ss.berries com.ss.berris.res indi.shinado.piping.pipes com.ss.views com.ss.common com.app.res galvinex.com.common com.talsavia.core)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  --extra-packages $(IFS=:; echo "${P[*]}") -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/classes/resources.ap_
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/classes/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
