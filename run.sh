#!/usr/bin/env bash
# The start command: runs the app under Robolectric (standing in for Android) against the stand-in
# backend, performs the actions of the given file and prints what a person sees after each one.
# Usage: ./run.sh ACTIONS_FILE
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 ACTIONS_FILE" >&2; exit 2; }
actions=$(realpath "$1")
cd "$(dirname "$0")"
bash scripts/install-prereqs.sh
mkdir -p target
if ! mvn -B -q test -Dtest=StartCommand -Dsurefire.failIfNoSpecifiedTests=false -Dactions="$actions" > target/start-command.log 2>&1; then
  cat target/start-command.log
  exit 1
fi
cat target/start-command.out
