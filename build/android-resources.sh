#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes into the class output dirs, their resources
# beside), links the app's and the AARs' resources with Debian's aapt into one resource apk, writes
# an R class for each package that the sources import R from, and tells Robolectric where the apk is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAR=$T/aar
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R_PACKAGES=com.garrobex:com.garrobex.common:com.garrobex.common.ui:com.garrobex.comparators:com.garrobex.foldertreeview:com.garrobex.librichtexteditor:com.garrobex.tasksnotes.ui:com.solmetro.launcher:com.solmetro.sync.syncadapter:com.solmetro.utils

mkdir -p $AAR $GEN $T/classes $T/test-classes/com/android/tools

unpack() { # unpack AAR into $AAR/<name>, echo the dir
  local aar=$1 dir=$AAR/$(basename "${1%.aar}")
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 can't read these: <id name=.../>, format= on android: attrs
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
  fi
  echo "$dir"
}

compile_aars=$(tr ':' '\n' < $T/aars.txt | grep -v '^$' || true)
res_args=()
packages=()
ids=()
for aar in $compile_aars; do
  dir=$(unpack "$aar")
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    ids+=($(grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$dir/res" | sed -E 's#@\+?id/##' || true))
  fi
done
for aar in $(tr ':' '\n' < $T/test-aars.txt | grep -v '^$' || true); do
  case " $compile_aars " in *" $aar "*) continue ;; esac
  dir=$(unpack "$aar")
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes
done

# Every @id/ that an AAR uses, declared once.
mkdir -p $AAR/ids/values
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  printf '%s\n' "${ids[@]}" | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > $AAR/ids/values/aar_ids.xml

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$APP_R_PACKAGES:$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -S $AAR/ids "${assets[@]}" \
  -I $FRAMEWORK -J $GEN --extra-packages "$extra" -F $T/resources.ap_

echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
