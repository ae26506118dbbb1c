#!/bin/sh
# master.sh [/nogui] [/notimer] [/job <job id|name>]
# Starts the scheduler with this folder as its working directory: the desktop console, or
# the scheduler without a window with /nogui. The arguments are passed on.
cd "$(dirname "$0")" || exit 1
exec java -jar jscheduler.jar "$@"
