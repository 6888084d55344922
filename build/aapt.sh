#!/usr/bin/env bash
# The AAR and resource step of the build. It unpacks each AAR that Maven copied, puts its
# classes.jar and libs/*.jar onto the class path (the classes folder; the test AARs' into the
# test classes), then runs Debian's aapt over
# src/main/res and each AAR's res. It writes R.java for cn.fenletro.hrbp, for the bundled library packages and for each AAR's
# package, the binary resource apk that Robolectric loads, and the test_config.properties that
# points Robolectric at it.
set -euo pipefail
aar_dir=$1 r_dir=$2 out=$3 classes=$4 test_aar_dir=$5

# Unpacks each AAR of folder $1 beside itself and its classes into folder $2.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        d="${aar%.aar}"
        if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
            rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
            for jar in "$d"/classes.jar "$d"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
            done
            rm -rf "$2/META-INF"
        fi
    done
}
unpack "$aar_dir" "$classes"
unpack "$test_aar_dir" "$out/test-classes"
base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res")
pkgs=(cwj.androidfilemanage com.beldanex.timelinestepview)
for d in "$aar_dir"/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$r_dir" && mkdir -p "$r_dir" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$r_dir" -F "$out/resources.ap_"
# The app's sources hold the Manifest class that aapt makes for the manifest's permissions.
rm -f "$r_dir/cn/fenletro/hrbp/Manifest.java"
assets="$base/src/main/assets"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=cn.fenletro.hrbp
PROPS
