package com.obterex.sdk.internal;

import java.util.LinkedList;

/**
 * First in, first out queue of jobs that wait for a later moment to run.
 */
public class JobQueue {

    public interface Job {
        void run();
    }

    private final LinkedList<Job> jobs = new LinkedList<>();

    public synchronized void add(Job job) {
        jobs.addLast(job);
    }

    // Returns the oldest job, or null when the queue is empty.
    public synchronized Job poll() {
        return jobs.pollFirst();
    }
}
