#!/bin/sh
# uninstall.sh [-c]
# Removes this installation with the uninstaller the setup wrote; -c runs it without a window.
# The uninstaller starts a second JVM with an option Java 8 took out, which that JVM is told
# to pass over.
cd "$(dirname "$0")" || exit 1
JAVA_TOOL_OPTIONS=-XX:+IgnoreUnrecognizedVMOptions
export JAVA_TOOL_OPTIONS
exec java -jar Uninstaller/uninstaller.jar "$@"
