#!/bin/sh
# Unzips each AAR into target/aar/x/NAME; its classes go to target/classes (main) or target/test-classes (test only).
set -e
T=$1
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar); d="$T/aar/x/$n"
  out="$T/test-classes"; [ -f "$T/aar/main/$n.aar" ] && out="$T/classes"
  rm -rf "$d"; mkdir -p "$d" "$out"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done
