#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory.
# 1. unzips each AAR that maven-dependency-plugin copied to target/aar/{main,test};
#    its classes (classes.jar, libs/*.jar) go into target/classes (test AARs: target/test-classes)
# 2. aapt links src/main/res + every AAR's res into target/app.ap_ and writes R.java for the
#    AAR packages only (the app's own R.java is hand-written; res/values/public.xml pins its ids)
# 3. writes Robolectric's com/android/tools/test_config.properties, pointing at a test manifest:
#    the app manifest plus the <application> children of the test AARs' manifests
# 4. writes the app's BuildConfig.java (aapt does not)
set -euo pipefail
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf $T/aars $T/generated-sources/r $T/test-components.xml
mkdir -p $T/aars $T/test-manifest $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for scope in main test; do
  out=$T/classes; if [ $scope = test ]; then out=$T/test-classes; fi
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    unzip -qqo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d $out; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ $scope = test ]; then sed -n '/<application>/,/<\/application>/p' "$d/AndroidManifest.xml" | sed '1d;$d' >> $T/test-components.xml; fi
    if [ -s "$d/R.txt" ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)); fi
  done
done
# aapt (v1) predates the <id name=".."/> tag some AARs use: rewrite it as <item type="id" .../>
grep -rlZ '<id name=' $T/aars/*/res/values* | xargs -0r sed -i 's/<id name=/<item type="id" name=/'
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
# Robolectric parses the manifest compiled into the apk: link a test manifest, the app manifest plus
# the test AARs' components, e.g. ui-test-manifest's androidx.activity.ComponentActivity, which createComposeRule() starts
awk -v f=$T/test-components.xml '/<\/application>/ { while ((getline l < f) > 0) print l } { print }' \
  src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml
# Debian's framework-res is API 29; androidx.core's ColorStateListItem styleable names android:lStar
# (API 31, 0x01010647). A one-attribute "android" package, passed as a second -I, gives aapt that id.
mkdir -p $T/lstar/res/values
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
# the same for android:dataExtractionRules (API 31, 0x0101063e), which the app's manifest names
echo '<resources><attr name="dataExtractionRules" format="reference"/><public type="attr" name="dataExtractionRules" id="0x0101063e"/><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
# (the second -I makes aapt warn about 0x01010647 once per lookup: those lines are dropped)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi   # Robolectric reads assets from the apk
aapt package -f -m --auto-add-overlay -M $T/test-manifest/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FW -I $T/lstar.apk -F $T/app.ap_ -J $T/generated-sources/r --output-text-symbols $T \
  --custom-package "${pkgs[0]}" --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")" 2>&1 | { grep -v -e 01010647 -e 0101063e -e 'entry count' || true; }
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP
PROPS
mkdir -p $T/generated-sources/r/${APP//.//}
cat > $T/generated-sources/r/${APP//.//}/BuildConfig.java <<JAVA
package $APP;
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$APP";
  public static final String BUILD_TYPE = "debug";
}
JAVA
