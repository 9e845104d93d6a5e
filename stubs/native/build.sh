#!/bin/sh
# Builds each native stand-in stubs/native/<name>.c into <out>/lib<name>.so (the library that
# System.loadLibrary("<name>") finds on java.library.path). A line "// link: <flags>" in a
# source adds its linker flags.
set -e
out=$1
here=$(dirname "$0")
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  [ "$out/lib$name.so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$c" \
    $(sed -n 's|^// link: ||p' "$c")
done
