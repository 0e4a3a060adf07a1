#!/bin/sh
# Debian aapt over the app's and main AARs' res -> target/generated-sources/aapt (R.java) and target/resources.ap_.
set -e
T=$1; G=$T/generated-sources/aapt; M=$T/test-manifest/AndroidManifest.xml
res=""; pkgs=""
for d in "$T"/aar/x/*; do
  [ -f "$T/aar/main/$(basename "$d").aar" ] || continue
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -e '/<attr name="android:lStar"/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
mkdir -p "$G" "$(dirname "$M")"
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
  src/main/AndroidManifest.xml > "$M"
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "${pkgs#:}" -M "$M" -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$G" -F "$T/resources.ap_"
python3 scripts/fix-lstar.py "$G"
