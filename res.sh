#!/bin/sh
# Run by `mvn` in generate-sources. maven-dependency-plugin has copied every AAR to target/aar.
# Unpack them, add their classes to target/classes (so they are on the compile and test class path),
# and compile app + AAR resources with aapt into target/resources.apk and R.java files.
set -e
command -v aapt >/dev/null || { echo "res.sh: no aapt; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
cd target
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
done
# aapt 1 does not know aapt2's <id name="x"/> shorthand
sed -i 's/<id /<item type="id" /; s/<\/id>/<\/item>/' aar/*/res/values*/*.xml
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd: -)
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(for r in aar/*/res; do echo "-S $r"; done) -I /usr/share/android-framework-res/framework-res.apk \
  -A ../src/main/assets -J generated-sources/r -F resources.apk --extra-packages "com.tordetra.colorlib:$pkgs"
