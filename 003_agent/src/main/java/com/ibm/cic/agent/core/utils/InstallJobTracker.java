/*
 * Keeps one synchronized deque of running jobs: start pushes each to the front, end removes first
 * equal matches, and current peeks the back, so it returns the earliest-started job still tracked,
 * or null.
 */
package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.core.api.IAgentJob;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Tracks the agent jobs that are currently being installed.
 */
public enum InstallJobTracker {
	INSTANCE;
	
	private final Deque<IAgentJob> _jobs = new ArrayDeque<IAgentJob>();
	
	public synchronized void start(IAgentJob[] jobs) {
		for (IAgentJob job : jobs) {
			_jobs.push(job);
		}
	}
	
	public synchronized void end(IAgentJob[] jobs) {
		for (IAgentJob job : jobs) {
			_jobs.remove(job);
		}
	}
	
	public synchronized IAgentJob current() {
		return _jobs.peekLast();
	}
	
}
