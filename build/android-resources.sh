#!/usr/bin/env bash
# Unpacks the aars that Maven resolved (their classes into the class output folders, their res/ and
# assets/ beside them) and compiles the app's resources with every library's into R classes and
# the resource package that Robolectric loads. Run by Maven in generate-sources.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unzips one aar (once per file) and prints the folder it went into.
unpack() {
  local aar=$1 dir
  dir=$aars/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # What aapt v1 does not read: <id> elements, formats of android: attributes in styleables,
      # and @id references before the @+id that declares them.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

# Copies the classes of an unpacked aar into a class output folder.
classes() {
  local dir=$1 out=$2 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
asset_args=(-A "$base/src/main/assets")
packages=()
main_list=$(tr ':' '\n' < "$target/aars-main.txt" | sort)
for aar in $main_list; do
  dir=$(unpack "$aar")
  classes "$dir" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | sort); do
  grep -qxF "$aar" <<< "$main_list" && continue
  classes "$(unpack "$aar")" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
