#!/bin/bash
# Run by exec-maven-plugin (generate-sources) from the project directory:  bash aapt.sh <framework-res.apk>
# 1. unpacks every AAR that maven-dependency-plugin listed in target/aars.txt / target/test-aars.txt,
# 2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
# 3. compiles src/main/res + every AAR's res/ with aapt into target/app.ap_ and writes R.java
#    for the app and for every AAR package (--extra-packages) into target/generated-sources/r.
set -euo pipefail
FRAMEWORK=$1; T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res); PKGS=(); ASSETS=()   # app res first: the first -S wins on duplicates
unpack() {  # $1 = list written by build-classpath, $2 = where classes go, $3 = "res" to use resources
  local i=0 aar d j
  if [ ! -f "$1" ]; then return 0; fi
  for aar in $(tr ':' ' ' < "$1"); do
    i=$((i+1)); d=$T/aar/$(basename "$2")-$i-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    unzip -q -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi; done
    if [ "$3" != res ]; then continue; fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then   # the library's R class may reference these ids
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack $T/aars.txt $T/classes res
unpack $T/test-aars.txt $T/test-classes classes-only
if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J $T/generated-sources/r --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -F $T/app.ap_
