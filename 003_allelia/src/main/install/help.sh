#!/bin/sh
# help.sh
# Opens the help in its own window.
cd "$(dirname "$0")" || exit 1
exec java -cp jscheduler.jar com.allelia.jscheduler.ui.Help
