#!/usr/bin/env bash
# Opens the AARs that Maven copied to target/aar (classes into target/classes, res beside them),
# makes R and the resource package with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar-res $t/generated-sources/r $t/stubs

unpack() { # unpack <aar> <classes dir>
  local name; name=$(basename "$1" .aar)
  if [ ! -d "$t/aar-res/$name" ]; then
    mkdir -p "$t/aar-res/$name"
    unzip -q -o "$1" 'classes.jar' 'res/*' -d "$t/aar-res/$name" 2>/dev/null || true
  fi
  [ -f "$t/aar-res/$name/classes.jar" ] && (cd "$2" && unzip -q -o "$OLDPWD/$t/aar-res/$name/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  return 0
}
res=()
for a in $t/aar/*.aar; do
  unpack "$a" $t/classes
  d=$t/aar-res/$(basename "$a" .aar)/res
  [ -d "$d" ] && res+=(-S "$d")
done
# Test-only AARs (androidx.test's monitor, which Robolectric brings).
for a in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$a")" ] || unpack "$a" $t/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages com.jalretro.sdk.xunpay:androidx.appcompat:com.bumptech.glide:androidx.loader:me.grantland.widget

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelviro.coll.app
PROPS

# The pay server stand-in's certificate (stubs/host), trusted by the test JVM.
if [ ! -f $t/stubs/pay-trust.p12 ]; then
  keytool -genkeypair -alias pay -keyalg RSA -keysize 2048 -validity 3650 -dname CN=pay-gateway.example \
    -ext SAN=dns:pay-gateway.example,dns:paygw.example,dns:payments.example \
    -keystore $t/stubs/pay-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias pay -keystore $t/stubs/pay-server.p12 -storepass changeit -file $t/stubs/pay.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias pay -file $t/stubs/pay.cer -keystore $t/stubs/pay-trust.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
