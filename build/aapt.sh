#!/usr/bin/env bash
# Lays the Android part of the build: unpacks the AARs (copied by Maven), makes R with Debian's aapt,
# writes BuildConfig and the config that tells Robolectric where the app's resources are, and makes the
# server stand-in's HTTPS key.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r/com/cymemex/ebox"

res=(-S src/main/res)
packages=com.cymemex.eboxlibrary
for file in "$T"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

echo "aapt: R for com.cymemex.ebox and $packages"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
grep -E " (show_sign_layout|filepaths|alipay_[a-z_]*|app_name|file_provider_authority|wechat_pay_[a-z_]*)=" \
    "$T/generated-sources/r/com/cymemex/ebox/R.java" | sed 's/^ *public static final int /aapt: pinned /'

rev=$(git rev-parse --short HEAD 2>/dev/null || echo unknown)
cat > "$T/generated-sources/r/com/cymemex/ebox/BuildConfig.java" <<JAVA
package com.cymemex.ebox;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.cymemex.ebox";
    public static final int VERSION_CODE = $(sed -n 's/.*versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml);
    public static final String VERSION_NAME = "$(sed -n 's/.*versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)";
    public static final String GIT_REVISION = "$rev";
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.cymemex.ebox
PROPS

# A self-signed key for the hosts the app names in full, where the server stand-in answers HTTPS
# (StubServer.listenHttps), and a trust store that holds its certificate, for the JVM that runs the app.
if [ ! -f "$T/stub-trust.p12" ]; then
    rm -f "$T/stub-key.p12" "$T/stub-key.pem"
    keytool -genkeypair -keystore "$T/stub-key.p12" -storetype PKCS12 -storepass standin -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apkhelper.example \
        -ext SAN=dns:apkhelper.example,dns:files.example,dns:interface.parcel-box.example
    keytool -exportcert -rfc -keystore "$T/stub-key.p12" -storepass standin -alias server -file "$T/stub-key.pem"
    keytool -importcert -noprompt -keystore "$T/stub-trust.p12" -storetype PKCS12 -storepass standin \
        -alias server -file "$T/stub-key.pem"
fi
