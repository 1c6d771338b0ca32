#!/bin/bash
# Starts the Eclipse workbench with the FESA plug-in on $DISPLAY (README, "The plug-in"), building the
# bundle first (mvn package) when it is missing or older than the sources.
# usage: ./fesa-workbench.sh [more bundles] [-- eclipse/application args]
# env:   WORK (configuration, workspace and the folders below; default target/workbench), CLEAN=1 (start with a
#        clean WORK), VMARGS (more JVM arguments; a -D given here wins), APP, BUILD=0 (never build)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
BUNDLE=$ROOT/target/bundles/fesa.plugin.ui; BUILT=$ROOT/target/bundles/.built
if [ "${BUILD:-1}" = 1 ] && { [ ! -f "$BUILT" ] || [ -n "$(find "$ROOT"/0*/src/main "$ROOT/stubs/src" \
    "$ROOT/pom.xml" "$ROOT"/002_cern/{META-INF,plugin.xml,log4j.xml,icons} -newer "$BUILT" -print -quit)" ]; }; then
  (cd "$ROOT" && mvn -B -q package -DskipTests) && touch "$BUILT"
fi
export WORK=${WORK:-$ROOT/target/workbench}
[ "${CLEAN:-0}" = 1 ] && rm -rf "$WORK"
export CLEAN=0; mkdir -p "$WORK"
# the core's settings (README, "Settings"): the framework stand-in and the lab configuration of this work tree;
# delivery, export and data folders and the SVN repositories (file://, made at the first start) under WORK
F=$WORK/fesa; X=$F/export/fesa; A='${CLASS_NAME}/${CLASS_VERSION}'
[ -d "$F/svn/classes" ] || { mkdir -p "$F/svn" && svnadmin create "$F/svn/classes" && svnadmin create "$F/svn/deploy-units"; }
cat > "$WORK/fesa.vmargs" <<EOF
"-DFESA_RESOURCES=$ROOT/stubs/framework/"
"-Dfesa.lab.remote.configuration=file:$ROOT/007_fesa/src/main/resources/fesa3PluginConfig.properties"
"-Dfesa.install.command=install -m 775"
"-Dfesa.export.base=$X/"
"-Dfesa.data.base=$F/fesadata/"
"-DFESA_INCLUDES_FWK=$X/local/\${FESA_RELEASE}/include"
"-DFESA_INCLUDES_CLASS=$X/arch/\${CPU}/fesa-class/$A/include"
"-DFESA_LIBS_CLASS=$X/arch/\${CPU}/fesa-class/$A/lib"
"-DFESA_XML_CLASS=$X/global/fesa-class/$A/xml"
"-DFESA_CLASS_DELIVERY_PATH=$X/global/fesa-class"
"-DFESA_CLASS_XML_DELIVERY_PATH=$X/arch/\$(CPU)/fesa-class/$A"
"-DFESA_DEPLOYUNIT_DELIVERY=$X/arch/\${CPU}/eqp_software/"
"-DFESA_INHERITANCE_DIRECTORY=$X/global/fesa-class/$A/xml"
"-DFESA_SVN_REPO_CLASS=file://$F/svn/classes"
"-DFESA_SVN_REPO_DEPLOYUNIT=file://$F/svn/deploy-units"
"-DFESA2TO3_MAPPING_FILE=$ROOT/007_fesa/src/main/resources/toFesa3.config"
EOF
export VMARGS="@$WORK/fesa.vmargs ${VMARGS:-}"
# the secure storage (repository password) in WORK, under a password of its own: no keyring module is installed
[ -f "$WORK/secure_storage.password" ] || (umask 077; head -c 24 /dev/urandom | base64 > "$WORK/secure_storage.password")
MORE=(); while [ $# -gt 0 ] && [ "$1" != -- ]; do MORE+=("$1"); shift; done; [ $# -gt 0 ] && shift
# the workbench: Debian's Eclipse 4.26 bundles (but framework and launcher) and the third-party jars they need, the
# bundles Debian lacks (copied by mvn package into target/eclipse), the plug-in and the bundles given; the first
# ones to start and the application in config.ini
P=/usr/lib/eclipse/plugins; J=/usr/share/java
rm -rf "$WORK/conf"; mkdir -p "$WORK/conf"
{ ls $P/*.jar | grep -v -e '/org.eclipse.osgi_' -e '/org.eclipse.equinox.launcher_'
  for n in icu4j jna jna-platform atinject-jsr330-api servlet-api batik-css batik-i18n batik-util batik-gui-util \
           commons-jxpath org.apache.felix.scr geronimo-annotation-1.3-spec xercesImpl xml-resolver xz xml-apis-ext
  do echo "$J/$n.jar"; done
  ls "$ROOT"/target/eclipse/*.jar
  for b in "$BUNDLE" ${MORE[@]+"${MORE[@]}"}; do readlink -f "$b"; done
} | awk -v app="${APP:-org.eclipse.ui.ide.workbench}" -v work="$WORK" '
  { s = "reference:file:" $0
    if ($0 ~ /(felix\.scr|equinox\.common_|equinox\.event_)/) s = s "@2:start"; else if ($0 ~ /core\.runtime_/) s = s "@start"
    b = b (NR > 1 ? "," : "") s }
  END { print "osgi.bundles=" b; print "osgi.bundles.defaultStartLevel=4"; print "eclipse.application=" app
        print "osgi.instance.area=" work "/workspace"; print "osgi.user.area=" work "/user" }' > "$WORK/conf/config.ini"
exec java $VMARGS -Dosgi.configuration.area="$WORK/conf" -Dosgi.framework=file:$P/org.eclipse.osgi_3.18.200.jar \
  -jar $P/org.eclipse.equinox.launcher_1.6.400.jar -consoleLog -nosplash -clean \
  -eclipse.keyring "$WORK/secure_storage" -eclipse.password "$WORK/secure_storage.password" "$@"
