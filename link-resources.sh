#!/usr/bin/env bash
# Run by the pom with the resolved AAR files as arguments. Unpacks each AAR's classes into
# target/classes, links the app's res/ and the AARs' res/ with Debian's aapt into target/app.apk,
# writes R.java for the app and every AAR package, and points Robolectric at the apk.
set -e
t=$PWD/target
res=(-S src/main/res)
pkgs=
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for aar in "$@"; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then
    # This aapt reads <item type="id" name=…/> but not its short form <id name=…/>.
    grep -rl '<id ' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J "$t/generated-sources/r" -F "$t/app.apk"
echo "android_resource_apk=$t/app.apk" > "$t/test-classes/com/android/tools/test_config.properties"
