#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt: R.java (final ids) into $2 and the
# resource package Robolectric loads into $3. The app's res comes first, then the AARs'.
set -euo pipefail
aars=$1 rdir=$2 ap=$3
mkdir -p "$rdir"
res=()
for a in appcompat-v7 recyclerview-v7 coordinatorlayout support-media-compat support-compat; do
  res+=(-S "$aars/com.android.support.$a/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:android.support.compat \
  -A src/main/assets -J "$rdir" -F "$ap"
