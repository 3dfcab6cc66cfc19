#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that target/aars holds, puts their classes
# on the class path (target/classes), links the app's and the libraries' resources with aapt2
# into target/resources.ap_ and the R classes (target/generated-sources/r), and tells
# Robolectric where they are (test_config.properties).
# Argument: an optional res folder linked over src/main/res (the huawei profile's overlay).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
overlay=${1:-}
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/aapt" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

libs=()
packages=com.torbero.sdk
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$t/aapt/$name.zip"
        fi
        touch "$dir/.done"
    fi
    [ -f "$t/aapt/$name.zip" ] || continue
    libs+=(-R "$t/aapt/$name.zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps src/main/java/androidx/cardview/R.java, whose ids stable-ids hold
    [ "$package" = androidx.cardview ] || packages=$packages:$package
done

# src/main/java/androidx/cardview/R.java: each id it names, as aapt2's stable ids
awk '/static final class/ { type = $5 }
     /public static int [A-Za-z_]+ = [0-9]+;/ && type != "styleable" {
         name = $4; if (type == "style") gsub(/_/, ".", name)
         printf "com.welnovo.cammeo.wizi:%s/%s = 0x%x\n", type, name, $6 }' \
    src/main/java/androidx/cardview/R.java > "$t/aapt/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$t/aapt/app.zip"
app=("$t/aapt/app.zip")
if [ -n "$overlay" ]; then
    aapt2 compile --dir "$overlay" -o "$t/aapt/overlay.zip"
    app+=(-R "$t/aapt/overlay.zip")
fi
rm -rf "$t/generated-sources/r"
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${libs[@]}" "${app[@]}" --java "$t/generated-sources/r" --extra-packages "$packages" \
    --stable-ids "$t/aapt/stable-ids.txt" -o "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.welnovo.cammeo.wizi
EOF
