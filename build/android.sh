#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class paths and makes R and the resource apk with aapt.
# Usage: android.sh <target dir> <program's src/main dir>
set -euo pipefail
target=$1 main=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
unpack() { # <aar> <classes dir>
    local dir="$target/aar/$(basename "$1" .aar)"
    rm -rf "$dir" && unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x "META-INF/*"; fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
# The four AARs that read their own R.
res=()
for lib in com.android.support.support-compat-28.0.0 com.android.support.coordinatorlayout-28.0.0 \
           com.android.support.recyclerview-v7-28.0.0 com.alibaba.android.vlayout-1.2.36; do
    res+=(-S "$target/aar/$lib/res")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages com.alibaba.android.vlayout:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat
mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
