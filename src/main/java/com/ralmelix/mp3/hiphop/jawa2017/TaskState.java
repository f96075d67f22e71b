/*
 * Names the states of a playlist task: not started, running, and three end states for success,
 * cancellation and failure.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Progress of a playlist load, save or expansion. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
