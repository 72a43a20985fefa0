#!/usr/bin/env bash
# Starts the Design Pattern Wizard: builds the bundle, then runs it in Equinox with the Eclipse
# workbench, on the display that DISPLAY names. Run it from anywhere; it works in the project's root.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
bundles=$PWD/target/bundles
# The platform's closure holds plain jars (batik-*, xmlgraphics-commons, xml-apis-ext) that
# org.eclipse.e4.ui.css.core needs as bundles: give each an OSGi manifest that exports its packages.
for jar in "$bundles"/*.jar; do
  unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' && continue
  base=$(basename "$jar" .jar); name=${base%-*}; version=${base##*-}
  [[ $name == batik-* ]] && name=org.apache.batik.${name#batik-}
  packages=$(unzip -Z1 "$jar" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | sed "s/\$/;version=\"$version\"/" | paste -sd,)
  { printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nDynamicImport-Package: *\n' "$name" "$version"
    if [ -n "$packages" ]; then echo "Export-Package: $packages" | fold -w 70 | sed '2,$s/^/ /'; fi; } > target/wrap.mf
  jar ufm "$jar" target/wrap.mf 2>/dev/null
done
list=""
for jar in "$bundles"/*.jar "$PWD/target/RCPDPWizard.jar"; do
  case $(basename "$jar") in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start="" ;;
  esac
  list="$list${list:+,}reference:file:$jar$start"
done
rm -rf target/config && mkdir -p target/config
echo "osgi.bundles=$list" > target/config/config.ini
exec java -Dosgi.framework="file:$(ls "$bundles"/org.eclipse.osgi-*.jar)" \
  -jar "$(ls "$bundles"/org.eclipse.equinox.launcher-*.jar)" \
  -configuration target/config -data target/workspace -clean -consoleLog \
  -application RCPDPWizard.application
