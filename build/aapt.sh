#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes into <target>/classes,
# and links the app's resources with theirs through Debian's aapt: R for the app and for each
# AAR's package, and the resource apk that Robolectric loads (test_config.properties). The
# classes of the tests' AARs (<target>/test-aars) go into <target>/test-classes.
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > "$target/test-aars/classes.jar"
    unzip -q -o "$target/test-aars/classes.jar" -d "$target/test-classes"
done
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
