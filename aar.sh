#!/bin/bash
# abre cada aar de target/aar: sus clases van a target/classes y aapt hace las clases R
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes
for a in aar/*.aar; do
  d=aar-x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# el aapt de Debian no lee <id name=".."/> ni android:lStar
sed -i -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' -e '/android:lStar/d' aar-x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $res --extra-packages ${pkgs#:} -J gen -F compose001.apk
javac -nowarn -d classes $(find gen -name R.java)
