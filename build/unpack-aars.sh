#!/usr/bin/env bash
# Unpacks each AAR copied to $1/$2 into $1/<group.artifact>/ and puts its classes.jar
# (and libs/*.jar) into the class folder $3: Maven puts no AAR on a class path.
set -euo pipefail
aars=$1 kind=$2 classes=$(mkdir -p "$3" && cd "$3" && pwd)
for aar in "$aars/$kind"/*.aar; do
  [ -f "$aar" ] || continue
  dir="$aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
done
rm -rf "$classes/META-INF"
