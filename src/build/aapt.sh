#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (their classes into target/classes), rewrites the
# aapt2-only forms in their resources that Debian's aapt (v1) rejects, and runs aapt over the app's and
# their resources: R classes into target/generated-sources/r, the resource table into target/app.ap_.
set -euo pipefail
target=$1
app=$(dirname "$target")
cd "$target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=(-S "$app/src/main/res")
packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    # support-compat redeclares two styleables that androidx core has; aapt v1 refuses the duplicates
    case "$d" in *support-compat*)
        perl -0pi -e 's/<declare-styleable name="FontFamily(Font)?">.*?<\/declare-styleable>//gs' "$d"/res/values/values.xml ;;
    esac
    res+=(-S "$d/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.elrilin.freetennisbettingtips' | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J generated-sources/r -F app.ap_
