#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): joins the classes of the support libraries'
# AARs into target/classes (test AARs into target/test-classes) and makes R for
# com.dradero.tgame and the libraries from src/main/res with Debian's aapt.
set -eu
target=$1
gen=$target/generated-sources/r
rm -rf "$target/aar/x" "$gen"
mkdir -p "$target/aar/x" "$gen" "$target/classes" "$target/test-classes"
res=()
pkgs=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    [ -d "$target/aar/$scope" ] || continue
    for aar in $(find "$target/aar/$scope" -name '*.aar' | sort); do
        dir=$target/aar/x/$scope-$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*' > /dev/null
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -F "$target/app.ap_"
