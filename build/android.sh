#!/usr/bin/env bash
# Build steps that plain Maven has no plugin for (called from pom.xml):
#   prepare <excluded>  stage the compiled sources, put the AARs' classes on the class path (target/classes),
#                       and make R.java and the resource apk with Debian's aapt.
#   copy-kotlin         copy the Kotlin compiler's own output into target/classes before javac.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

stage_sources() {
  rm -rf $T/staged-src && mkdir -p $T && cp -r src/main/java $T/staged-src
  for p in $1; do rm -rf "$T/staged-src/$p"; done
}

# Each AAR: classes.jar and libs/*.jar into target/classes; res/ copied with the mends aapt v1 needs.
unpack_aars() {
  local stamp=$T/aars/.unpacked
  [ -f $stamp ] && [ -z "$(find $T/aars -name '*.aar' -newer $stamp)" ] && return 0
  rm -rf $T/aar-res $T/aar-pkgs && mkdir -p $T/classes $T/aar-res $T/aar-pkgs
  for aar in $T/aars/*.aar; do
    local name; name=$(basename "$aar" .aar)
    local dir=$T/aar-x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$T/aar-res/$name"
      mend_res "$T/aar-res/$name"
    fi
    if [ -s "$dir/R.txt" ]; then
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> $T/aar-pkgs/list
    fi
  done
  touch $stamp
}

mend_res() {
  local r=$1
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
    -e '/<attr name="android:lStar"/d' \
    -e '/<item name="android:lStar"/d'
  find "$r" -name '*.xml' -print0 | xargs -0 -r sed -i -E -e 's#"@id/#"@+id/#g'
}

run_aapt() {
  local gen=$T/generated-r apk=$T/resources.apk
  local newest; newest=$(find src/main/res src/main/AndroidManifest.xml src/main/assets $T/aars/.unpacked -newer $apk 2>/dev/null | head -1 || true)
  [ -f $apk ] && [ -d $T/r-classes ] && [ -z "$newest" ] && return 0
  local pkgs="com.welbera.base:com.sw.cas:com.pribelio.third_auth_login:quatetix.saas:com.jalrovik.uisdk"
  for p in $(sort -u $T/aar-pkgs/list); do
    case $p in androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|com.sw.sma) ;; *) pkgs="$pkgs:$p";; esac
  done
  local resargs=(-S src/main/res)
  for d in $T/aar-res/*; do resargs+=(-S "$d"); done
  local assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  rm -rf $gen && mkdir -p $gen
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resargs[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $gen -F $apk --extra-packages "$pkgs"
  # android:lStar (API 31) is unknown to API 29's aapt: the libraries read its index under this name.
  find $gen -name R.java -print0 | xargs -0 -r sed -i -E \
    's#(public static final int ColorStateListItem_lStar ?= ?([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\2;#'
  # The checked-in com/sw/sma/Manifest.java is the one Manifest class.
  find $gen -name Manifest.java -delete
  rm -rf $T/r-classes && mkdir -p $T/r-classes
  find $gen -name '*.java' > $T/r-sources.txt
  javac -nowarn -encoding UTF-8 -d $T/r-classes @$T/r-sources.txt
}

# One self-signed certificate for the server stand-ins on 127.0.0.1; the tests' JVM trusts it through
# javax.net.ssl.trustStore (surefire's argLine), not through app code.
stub_tls() {
  [ -f $T/stubs-tls.p12 ] && return 0
  mkdir -p $T && keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $T/stubs-tls.p12 -storepass changeit -keypass changeit
}

# com.owca.*: Bouncy Castle 1.45 relocated by build/owca/pom.xml (built once), unpacked beside the AAR classes.
unpack_owca() {
  local jar=build/owca/target/owca-1.45.jar
  [ -f $jar ] || mvn -B -q -f build/owca/pom.xml package
  [ -d $T/classes/com/owca ] || unzip -q -o $jar 'com/owca/*' -d $T/classes
}

case "$1" in
  prepare)
    stub_tls
    stage_sources "${2:-}"
    unpack_aars
    unpack_owca
    run_aapt
    cp -r $T/r-classes/. $T/classes/
    ;;
  copy-kotlin)
    [ -d $T/kotlin-classes ] && cp -r $T/kotlin-classes/. $T/classes/ || true
    ;;
esac
