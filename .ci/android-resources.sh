#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes), makes R for the app's and the AARs'
# packages with aapt, and writes Robolectric's test_config.properties. Called by the pom.
set -euo pipefail
target="$1"
rdir="$2"
base="$(pwd)"
mkdir -p "$target/classes" "$rdir" "$target/test-classes/com/android/tools"
res_args=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done
packages="com.lf.base:com.my.m:com.my.app:com.my.coupon:mobi.com.findcoupon_plug"
packages="$packages:android.arch.lifecycle:android.support.compat:android.support.coordinatorlayout"
packages="$packages:android.support.design:android.support.transition:android.support.v7.appcompat"
packages="$packages:android.support.v7.cardview:android.support.v7.recyclerview"
aapt package -f -m --auto-add-overlay -J "$rdir" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lf.coupon
PROPS
