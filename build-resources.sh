#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the androidx aars and jars that pom.xml copied to target/aar
# onto the class path, builds the resources with aapt into target/app.apk, which Robolectric reads,
# and compiles an R class for each aar's package.
set -eu
t=target; classes=$t/classes
mkdir -p $classes/com/android/tools $t/r
res=(-S src/main/res); packages=()
for jar in $t/aar/*.jar; do unzip -qo "$jar" -d $classes; done
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
  [ -d "$dir/res" ] || continue
  # aapt v1 knows no android:lStar (API 31) and no bare <id> tags.
  grep -rlZ -e 'android:lStar' -e '<id ' "$dir/res" | xargs -0r sed -i -e '/android:lStar/d' \
    -e 's/<id name=/<item type="id" name=/g'
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/r -F $t/app.apk
# The app's own R is the committed one.
rm $t/r/com/talvovex/beefapp/R.java
javac -nowarn -d $classes $(find $t/r -name R.java)
echo "android_resource_apk=$PWD/$t/app.apk" > $classes/com/android/tools/test_config.properties
