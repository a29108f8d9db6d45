#!/bin/sh
# Builds the xcipher4j stand-in into libxcipher4j.so in the directory given (default target/native).
set -e
out=${1:-target/native}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libxcipher4j.so" "$(dirname "$0")/xcipher4j.c" -lcrypto
