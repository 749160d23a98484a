#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run by Maven from a module's folder:
#   slots             the pack's 1000 placeholder drawables (icon_0 .. icon_999), made anew at each build
#   keystore          the key that signs exported icon packs, made anew at each build
#   resources [args]  unpacks the AARs (classes into target/classes, test AARs into target/test-classes),
#                     makes R.java and the resources apk with Debian's aapt (args go to aapt), and
#                     writes Robolectric's test config
#   template          the pack's template APK: the resources apk without test assets, plus its dex files
#   packs             test icon packs: each folder under src/test/packs made into target/packs/NAME.apk
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
t=$PWD/target
case "$1" in
slots)
  rm -rf "$t/slots"; mkdir -p "$t/slots/drawable"
  for i in $(seq 0 999); do cp src/main/res/drawable/ic_launcher.png "$t/slots/drawable/icon_$i.png"; done ;;
keystore)
  mkdir -p "$t/assets"; rm -f "$t/assets/iconpack.p12"
  keytool -genkeypair -storetype PKCS12 -keystore "$t/assets/iconpack.p12" -storepass iconpack -alias iconpack \
    -keyalg RSA -keysize 2048 -validity 10000 -dname CN=iconpack -noprompt ;;
resources)
  shift
  res=() pkgs=()
  for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    case $(basename "$d") in androidx.*) dest=$t/test-classes ;; *) dest=$t/classes; pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)") ;; esac
    mkdir -p "$dest"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  done
  if [ -d src/test/assets ]; then set -- "$@" -A src/test/assets; fi
  mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -S src/main/res "$@" "${res[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
  mkdir -p "$t/test-classes/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$t/resources.ap_" "$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)" \
    > "$t/test-classes/com/android/tools/test_config.properties" ;;
template)
  cp "$t/resources.ap_" "$t/iconpack.apk"
  zip -qd "$t/iconpack.apk" 'assets/*' || true
  (cd "$t/dex" && aapt add ../iconpack.apk classes*.dex >/dev/null) ;;
packs)
  mkdir -p "$t/packs"
  for p in src/test/packs/*/; do
    a=(-M "$p/AndroidManifest.xml" -I $fw -S "$p/res")
    if [ -d "$p/assets" ]; then a+=(-A "$p/assets"); fi
    aapt package -f "${a[@]}" -F "$t/packs/$(basename "$p").apk"
  done ;;
esac
