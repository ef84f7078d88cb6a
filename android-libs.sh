#!/usr/bin/env bash
# Unpacks the AndroidX libraries, and R classes of their view ids, into target/classes.
set -e
for a in activity:activity{,-compose}:1.9.3 arch.core:core-{common:2.2.0:jar,runtime:2.2.0} collection:collection-jvm:1.4.4:jar \
  compose.{animation:animation-core,foundation:foundation{,-layout},material:material{,-ripple},runtime:runtime{,-saveable}}-android:1.7.6 \
  compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:1.7.6 core:core:1.13.1 customview:customview-poolingcontainer:1.0.0 \
  lifecycle:lifecycle-{common-jvm:2.8.3:jar,runtime{,-compose}-android:2.8.3,viewmodel{,-savedstate}:2.6.1} savedstate:savedstate:1.2.1 test:monitor:1.8.0; do
  [[ $a = *jar ]] || a+=:aar
  mvn -q dependency:copy -Dartifact=androidx.$a -DoutputDirectory=target/libs
done
for j in target/libs/*.jar; do unzip -qo $j -d target/classes; done
i=0
for f in target/libs/*.aar; do
  rm -rf target/x; unzip -qo $f -d target/x; unzip -qo target/x/classes.jar -d target/classes
  p=$(grep -o 'package="[^"]*' target/x/AndroidManifest.xml | cut -c10-); mkdir -p target/r/$p
  awk -v p=$p -v n=$((2130706432 + 1000 * i++)) '$2 == "id" { s = s "public static int " $3 " = " n++ ";" }
    END { if (s) print "package " p "; public final class R { public static final class id {" s "} }" }' target/x/R.txt > target/r/$p/R.java
done
javac -d target/classes target/r/*/R.java
