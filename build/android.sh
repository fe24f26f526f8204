#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources) from the project root, with the path of
# framework-res.apk. Unpacks the AARs that dependency:copy-dependencies put in target/aars,
# puts their classes on the main (or test) class path, links every resource with Debian's aapt
# into R.java and target/app.ap_, and makes the test backend's certificate.
set -euo pipefail
framework="$1"
root="$PWD"
target="$root/target"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"

res_args=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$scope/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        rm -rf "$classes/META-INF"
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt 10 (API 29) rejects a few things newer library resources hold.
            rm -rf "$dir"/res/*-v3[1-5]
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
                -e 's#"@id/#"@+id/#g' {} +
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done

# aapt 10's framework (API 29) lacks the manifest's enableOnBackInvokedCallback (API 33): a small
# include package declares that one attribute under its framework id.
attrs="$target/back-callback-attr"
mkdir -p "$attrs/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > "$attrs/AndroidManifest.xml"
cat > "$attrs/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="enableOnBackInvokedCallback" format="boolean"/>
    <public type="attr" name="enableOnBackInvokedCallback" id="0x0101066c"/>
</resources>
EOF
aapt package -f -x -M "$attrs/AndroidManifest.xml" -S "$attrs/res" -F "$attrs.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -I "$attrs.apk" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"

# The test backend's TLS identity (stubs/backend) and the trust store the app's requests use.
if [ ! -e "$target/trust.p12" ]; then
    keytool -genkeypair -keystore "$target/backend.p12" -storetype PKCS12 -storepass changeit \
        -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=checkin.example \
        -ext SAN=dns:checkin.example,dns:checkin-dash.example,dns:attendance-dash.example
    keytool -exportcert -keystore "$target/backend.p12" -storepass changeit -alias backend \
        -file "$target/backend.crt"
    keytool -importcert -noprompt -keystore "$target/trust.p12" -storetype PKCS12 \
        -storepass changeit -alias backend -file "$target/backend.crt"
fi
