#!/usr/bin/env bash
# Does for Maven what it can't do itself: puts the AARs' classes on the class paths and links
# the app's and the libraries' resources with Debian's aapt2 (R classes and target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/res-flat $t/generated-sources/r
mkdir -p $t/aar $t/res-flat $t/classes $t/test-classes $t/generated-sources/r
libs=()
packages=()
# support-compat first: the libraries that build on it override its values
for f in $t/aar-files/*support-compat*.aar $(ls $t/aar-files/*.aar | grep -v support-compat); do
    name=$(basename "$f" .aar)
    dir=$t/aar/$name
    unzip -q -o "$f" -d "$dir"
    case $name in
        androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/res-flat/$name.zip"
        libs+=(-R "$t/res-flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt2 compile --dir src/main/res -o $t/res-flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${libs[@]}" -R $t/res-flat/app.zip \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --java $t/generated-sources/r -A src/main/assets -o $t/resources.ap_
