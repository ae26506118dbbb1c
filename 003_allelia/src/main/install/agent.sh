#!/bin/sh
# agent.sh [/nogui]
# Starts the agent with this folder as its working directory: the agent console, or the
# agent without a window with /nogui. The arguments are passed on.
cd "$(dirname "$0")" || exit 1
exec java -jar jscheduler.jar /agent "$@"
