#!/bin/bash
# Builds the app's JNI library native-lib (src/main/cpp) over Debian's libopus, for the JVM that runs
# the app and the tests (java.library.path points at the output folder).
set -e
out="$1"
src="$(dirname "$0")/../src/main/cpp"
[ -d "$src" ] || exit 0
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" "$src"/*.c -lopus \
    -o "$out/libnative-lib.so"
