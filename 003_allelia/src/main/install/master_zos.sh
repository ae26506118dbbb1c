#!/bin/sh
# master_zos.sh [/nogui] [/notimer] [/job <job id|name>]
# master.sh for z/OS: starts the scheduler with this folder as its working directory.
# The arguments are passed on.
cd "$(dirname "$0")" || exit 1
exec java -jar jscheduler.jar "$@"
