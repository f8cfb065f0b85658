#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes or
# target/test-classes) and makes R for the app, com.android.launcher3 and every AAR package,
# plus target/resources.ap_ for Robolectric. Run by Maven in generate-sources, with LC_ALL=C.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/aapt $t/aars/res
res=() pkgs=com.android.launcher3
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $(ls $t/aars/$kind/*.aar 2>/dev/null | sort); do
    [ $kind = test ] && [ -f $t/aars/main/$(basename "$aar") ] && continue
    name=$(basename "$aar" .aar); dir=$t/aars/res/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*' 2>/dev/null || true
    done
    [ $kind = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J $t/generated-sources/aapt -F $t/resources.ap_
