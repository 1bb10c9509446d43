#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with Debian's aapt at the ids of the committed R.java.
#   resources.sh main BASEDIR TARGET   AARs of TARGET/aars -> TARGET/classes; res -> TARGET/resources.ap_ + library R sources
#   resources.sh test BASEDIR TARGET   AARs of TARGET/test-aars -> TARGET/test-classes
set -euo pipefail
base=$2
target=$3

unpack_classes() { # aar dir, class folder
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
    done
}

if [ "$1" = test ]; then
    mkdir -p "$target/test-classes" "$target/test-aar"
    for aar in "$target"/test-aars/*.aar; do
        [ -f "$aar" ] || continue
        dir=$target/test-aar/$(basename "$aar" .aar)
        rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
        unpack_classes "$dir" "$target/test-classes"
    done
    exit 0
fi

rm -rf "$target/aar" "$target/res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar" "$target/res" "$target/generated-sources/r"
libs=() packages=()
# material first among the libraries: it overrides some appcompat values
for aar in $(ls "$target"/aars/material-*.aar; ls "$target"/aars/*.aar | grep -v '/material-'); do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$target/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res=$target/res/$name
    cp -r "$dir/res" "$res"
    # aapt v1 can't read some AAPT2 output
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
    find "$res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    libs+=(-S "$res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

app=$target/res/app
cp -r "$base/src/main/res" "$app"
mkdir -p "$app/values"
java "$base/build/ResBuild.java" pins "$base/src/main/java/strangers/chat/R.java" "$app/values/zz_pins.xml" "$app" "$target"/res/*
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -S "$app" "${libs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
java "$base/build/ResBuild.java" swap "$target/resources.ap_" $(find "$target/generated-sources/r" -name R.java)
# the committed R.java stays: aapt's copy only has to agree with it
java "$base/build/ResBuild.java" check "$base/src/main/java/strangers/chat/R.java" "$target/generated-sources/r/strangers/chat/R.java"
rm "$target/generated-sources/r/strangers/chat/R.java"
