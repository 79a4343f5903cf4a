#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to $1/libs, puts their classes on the class
# paths, and compiles the app's and the libraries' resources with Debian's aapt into R.java and
# $1/resources.ap_ (which Robolectric loads).
set -euo pipefail
target=$1 framework=$2
libs=$target/libs
mkdir -p "$target/classes" "$libs/test-classes" "$target/generated-sources/r"
unpack() { # unpack the AARs of $1 and their jars into $2
    for aar in "$libs/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$libs/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    done
    return 0
}
unpack main "$target/classes"
unpack test "$libs/test-classes"
apklib=$(ls "$libs"/main/*.apklib | head -n 1)
[ -d "$libs/apklib" ] || unzip -qo "$apklib" -d "$libs/apklib"
res=(-S src/main/res) packages=()
for dir in "$libs"/unpacked/*/ "$libs/apklib/"; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# the app keeps its own Manifest class (src/main/java/.../zhongrongsw/Manifest.java)
rm -f "$target/generated-sources/r/anew/zhongrongsw/com/zhongrongsw/Manifest.java"
