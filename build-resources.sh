#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar (compile) and target/test-aar (test),
# puts the compile ones' classes into target/classes, and compiles the app's resources with theirs
# into R classes (one per package) and target/classes/resources.ap_, which Robolectric reads.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar test-aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
done
for dir in aar/*/; do
    (cd classes && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F classes/resources.ap_
