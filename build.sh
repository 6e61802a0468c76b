#!/bin/bash
# Builds the app and its dependencies into target/, then runs the test.
set -e
T=target C=node_modules/@capacitor/android/capacitor/src/main
npm ci -s
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -types jar aar bundle -retrieve "$T/lib/[artifact]-[revision].[ext]" -warn
S= P=
for a in $T/lib/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; cp $d/classes.jar $d.jar; mkdir -p $d/res
  sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml 2>/dev/null || true
  S="$S -S $d/res" P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
mkdir -p $T/gen $T/classes/com/android/tools
aapt p -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $C/res $S -A src/main/assets -A $C/assets \
  -I $T/lib/android-all-*.jar -F $T/app.ap_ -m -J $T/gen --custom-package com.getcapacitor.android --extra-packages ${P#:}
javac -nowarn -d $T/classes -cp "$T/lib/*" $(find src $C/java $T/gen -name '*.java')
echo android_resource_apk=$T/app.ap_ > $T/classes/com/android/tools/test_config.properties
java -cp "$T/classes:$T/lib/*" org.junit.runner.JUnitCore ru.galralix.app.MainActivityTest
