#!/bin/bash
# usage: ./start.sh <folder of audio files>
# Starts the app under Robolectric (splash, then the main screen) over the audio files in the folder,
# prints what the main screen shows and writes a PNG of it (START_PNG, default target/start-screen.png).
[ -d "$1" ] || { echo "usage: $0 <folder of audio files>" >&2; exit 2; }
dir=$(cd "$1" && pwd)
cd "$(dirname "$0")" || exit 1
png=${START_PNG:-$PWD/target/start-screen.png}
MUSIC_DIR="$dir" START_PNG="$png" mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "${@:2}"
rc=$?
[ $rc -eq 0 ] && echo "main screen PNG: $png"
exit $rc
