#!/bin/sh
# Unpacks the AARs copied by maven-dependency-plugin, compiles all resources with
# Debian's aapt into R.java + target/resources.ap_, and puts each AAR's classes
# where javac/surefire see them (compile AARs -> target/classes, test AARs -> target/test-classes).
set -eu
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES_ARGS=""
ASSET_ARGS=""
# The AARs' packages, each given its own R class
PKGS=""
for scope in compile test; do
  [ -d "$T/aar-files/$scope" ] || continue
  for f in "$T/aar-files/$scope"/*.aar; do
    n=$(basename "$f" .aar)
    d="$T/aars/$scope/$n"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    if [ "$n" = androidx.mediarouter.mediarouter ]; then
      # reverse-jetify: androidx.mediarouter 1.0.0 -> android.support.v7.media / .app (mediarouter-v7 28.0.0 API)
      java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process build/mediarouter-jarjar.rules "$d/classes.jar" "$d/classes-support.jar"
      mv "$d/classes-support.jar" "$d/classes.jar"
      sed -i 's/package="androidx.mediarouter"/package="android.support.v7.mediarouter"/' "$d/AndroidManifest.xml"
      find "$d/res" -name '*.xml' -exec sed -i -e 's/androidx\.mediarouter\.app\./android.support.v7.app./g' \
        -e 's/androidx\.recyclerview\.widget\./android.support.v7.widget./g' {} +
    fi
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    if [ "$scope" = compile ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS="$RES_ARGS -S $d/res"; fi
      if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS="$ASSET_ARGS -A $d/assets"; fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      case ":$PKGS:" in *":$p:"*) ;; *) PKGS="$PKGS${PKGS:+:}$p" ;; esac
    fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES_ARGS \
  -A src/main/assets $ASSET_ARGS \
  -I "$FRAMEWORK" \
  --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
