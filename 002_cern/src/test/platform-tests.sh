#!/bin/bash
# The plug-in's tests inside the workbench (mvn verify runs it at integration-test, after package has built
# target/bundles): the headless application, then the UI one on $DISPLAY, each with a clean WORK folder under
# target/platform-tests. Each run's exit code and its closing line "N passed, N failed, N skipped" decide.
# usage: platform-tests.sh [headless|ui]... [-- -tests Class1,Class2]
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/../../.." && pwd)
T=$ROOT/target/platform-tests
APPS=(); while [ $# -gt 0 ] && [ "$1" != -- ]; do APPS+=("$1"); shift; done; [ $# -gt 0 ] && shift
[ ${#APPS[@]} -gt 0 ] || APPS=(headless ui)
if [ -z "${DISPLAY:-}" ]; then
  echo "platform tests: DISPLAY is not set; run them on an X server or Xvfb (as .ci/run does)"; exit 1
fi
rm -rf "$T"; mkdir -p "$T"
# settings of these runs besides the start script's: lab admins (this user too), a welcome page, a home folder
printf 'ADMINS_LIST=admin,%s\n' "$(id -un)" > "$T/remote.properties"
printf '<html><body><h1>Welcome to FESA</h1></body></html>\n' > "$T/welcome.html"
# the navigator program the instance editor launches (lab setting FESA_NAVIGATOR) notes its arguments in the FEC folder
printf '#!/bin/sh\necho "$@" > "$1/navigator.args"\n' > "$T/navigator"; chmod +x "$T/navigator"
VM="-Dfesa.lab.remote.configuration=file:$T/remote.properties -DFESA_WELCOMEPAGE=file://$T/welcome.html -Duser.home=$T/home"
VM="$VM -DFESA_NAVIGATOR=$T/navigator"
rc=0
for app in "${APPS[@]}"; do
  W=$T/$app
  echo "platform tests: $app (log: $W.log)"
  BUILD=0 CLEAN=1 WORK=$W APP=fesa.plugin.ui.tests.$app VMARGS="$VM" timeout 900 \
    "$ROOT/fesa-workbench.sh" "$ROOT/target/bundles/fesa.plugin.ui.tests" -- "$@" \
    > "$W.log" 2>&1
  code=$?
  grep -E '^(TEST|FAILED) ' "$W.log"
  last=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$W.log" | tail -1)
  echo "platform tests: $app: ${last:-no result}, exit code $code"
  if [ $code != 0 ] || [ -z "$last" ] || ! [[ $last =~ ^[0-9]+\ passed,\ 0\ failed ]]; then
    sed -n '/^FAILED /,$p' "$W.log" | head -150; rc=1
  fi
done
exit $rc
