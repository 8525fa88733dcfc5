#!/bin/sh
# Cleanup relaunch of the agent (AgentRelaunch.setRelaunchForCleanup): the launcher runs this copy,
# made in a temporary directory of its own, after the agent has exited, with the directories to
# remove as its arguments (a temporary installer, or an uninstalled agent and its data).
# It removes them and then its own temporary directory.
for dir in "$@"; do
	rm -rf "$dir"
done
rm -rf "$(dirname "$0")"
