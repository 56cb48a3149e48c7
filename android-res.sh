#!/bin/sh
# Puts the AARs that Maven copied to target/aars on the class path (target/classes), links the
# resources with aapt into R classes and writes Robolectric's test config.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=""
pkgs=""
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  if [ -d "$d/res" ]; then
    # Debian's aapt takes no <id name="x"/> shorthand.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" >$t/test-classes/com/android/tools/test_config.properties
