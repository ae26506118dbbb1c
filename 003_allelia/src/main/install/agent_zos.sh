#!/bin/sh
# agent_zos.sh [/nogui]
# agent.sh for z/OS: starts the agent with this folder as its working directory.
# The arguments are passed on.
cd "$(dirname "$0")" || exit 1
exec java -jar jscheduler.jar /agent "$@"
