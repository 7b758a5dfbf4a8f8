#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes,
# makes R and the resource APK with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-config/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        # aapt can't read <id name="x"/>, nor a format given to an android: attribute
        # (constraintlayout): give it the forms it reads. API 29's framework has no android:lStar
        # (core), which only colour lists inflated below API 31 read: leave it out.
        for v in "$d"/res/values/*.xml; do
            [ -f "$v" ] && sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
                -e 's|<attr name="android:lStar"/>||g' "$v"
        done
        # nor a layout that names an id before the view that declares it (material).
        for v in "$d"/res/layout*/*.xml; do
            [ -f "$v" ] && sed -i 's|"@id/|"@+id/|g' "$v"
        done
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# R stays in the manifest's package; the app is installed as BuildConfig.APPLICATION_ID.
app_id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/ru/quarorel/dpsorder/BuildConfig.java)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J $t/generated-sources/r --extra-packages "$extra" --rename-manifest-package "$app_id" -F $t/resources.ap_
cat > $t/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.quarorel.dpsorder
PROPS
