#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AAR and apklib libraries that Maven cannot put
# on a class path, and runs Debian's aapt to make the R classes and the resources package (.ap_) for Robolectric.
set -eu
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/ptr
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/ptr
for f in $T/aarfiles/*.aar $T/aarfiles/*.apklib; do
  n=$(basename "$f"); mkdir -p "$T/aar/$n"; unzip -qo "$f" -d "$T/aar/$n"
done
# AAR classes: the main ones beside the app's classes, the test ones (androidx.test) beside the tests'
for d in $T/aar/*.aar; do
  case "$d" in *monitor*|*espresso*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
done
# pull-to-refresh is an apklib: its sources are compiled with the app (PullToRefreshWebView and its subclass
# PullToRefreshWebView2 left out: it needs android.util.FloatMath, gone from SDK 35, and the app uses neither)
cp -r $T/aar/library.apklib/src $T/ptr/src
rm -f $T/ptr/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
      $T/ptr/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
RES="-S src/main/res"
for lib in appcompat-v7.aar library.apklib stickylistheaders.aar cropper.aar library.aar; do RES="$RES -S $T/aar/$lib/res"; done
for pkg in com.dalvedor.fspackage android.support.v7.appcompat com.handmark.pulltorefresh.library \
           se.emilsjolander.stickylistheaders com.edmodo.cropper com.daimajia.slider.library; do
  out=$T/aapt-r/$pkg; rm -rf "$out"; mkdir -p "$out"
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
    --custom-package $pkg -J "$out"
  dir=$T/generated-sources/r/$(echo $pkg | tr . /); mkdir -p "$dir"
  cp "$(find "$out" -name R.java)" "$dir/R.java"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK -F $T/resources.ap_
