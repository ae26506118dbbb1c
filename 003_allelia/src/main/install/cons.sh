#!/bin/sh
# cons.sh
# Opens the desktop console of the scheduler with this folder as its working directory.
# The arguments are passed on.
cd "$(dirname "$0")" || exit 1
exec java -jar jscheduler.jar "$@"
