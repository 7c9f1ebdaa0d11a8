#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs, makes the R classes
# and the resource APK with Debian's aapt, builds the JNI stand-ins of stubs/native, and links the
# sources that are built (src/main/java less the pom's <excluded.sources>) into target/app-src.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/aar-unpacked" "$t/generated-sources/r"

# 1. AARs: classes into target/classes, res folders and packages for aapt
res_args=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. R classes for the app and for every other package whose R the code imports
pkgs+=(com.autonavi.paipai.common com.autonavi.floor.android com.autonavi.collection.recyclerview
       com.autonavi.collection.library.dialog com.autonavi.collection.permissions
       com.autonavi.collection.realname me.prinefen.log)
extra=$(IFS=:; echo "${pkgs[*]}")
# The app's raw trust store for its upload connections holds the stub server's certificate
bash stubs/server/make-cert.sh
mkdir -p "$t/generated-res/raw"
cp "$t/stub-server/amap_release.bks" "$t/generated-res/raw/amap_release.bks"
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$t/generated-res" "${res_args[@]}" "${asset_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.sh.paipai
PROPS

# 3. JNI stand-ins (stubs/native/*.c), one library each
if compgen -G "stubs/native/*.c" > /dev/null; then
  jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$t/native"
  for c in stubs/native/*.c; do
    lib=$t/native/lib$(basename "$c" .c).so
    [ "$lib" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$lib" "$c"
  done
fi

# 4. The sources that are built
excluded=$(mktemp)
printf '%s\n' $EXCLUDED_SOURCES | sed '/^$/d' | sort -u > "$excluded"
rm -rf "$t/app-src"; mkdir -p "$t/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | comm -23 - "$excluded" | while read -r f; do
      mkdir -p "$t/app-src/$(dirname "$f")"
      ln -s "$root/src/main/java/$f" "$t/app-src/$f"
    done
rm -f "$excluded"

# 5. The view accessors of Kotlin's Android Extensions (kotlinx.android.synthetic)
rm -rf "$t/generated-sources/kotlinx"
python3 scripts/kotlinx-synthetic.py "$t/app-src" src/main/res "$t/generated-sources/kotlinx"
