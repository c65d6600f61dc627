/*
 * Exercises TaskImpl's one-time completion. Listeners added before completion run when a result or
 * exception is set, each on the Executor it was added with, and listeners added later run at once.
 * The shared log records both executor hops and listener calls, so its order shows that a listener
 * ran inside its executor. A second completion fails, either by throwing or, for trySetException,
 * by returning false while the first outcome stays.
 */
package com.google.android.gms.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** A task that completes once. */
public class TaskTest {
    final List<String> log = new ArrayList<>();
    /**
     * direct runs the callback inline without logging, while recording logs "executor" first, so
     * the log shows which executor delivered each callback.
     */
    final Executor direct = Runnable::run;
    final Executor recording = runnable -> {
        log.add("executor");
        runnable.run();
    };

    @Test
    public void aResultReachesSuccessListenersOnTheirExecutorsOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        task.addOnSuccessListener(recording, result -> log.add("success " + result));
        task.addOnFailureListener(direct, exception -> log.add("failure"));
        assertFalse(task.isSuccessful());
        assertThrows(IllegalStateException.class, task::getResult);

        task.setResult("done");
        // Only the success listener ran, through recording; the failure listener logged nothing.
        assertEquals(Arrays.asList("executor", "success done"), log);
        assertTrue(task.isSuccessful());
        assertEquals("done", task.getResult());
        assertNull(task.getException());

        // A listener added after completion runs at once.
        task.addOnSuccessListener(direct, result -> log.add("late " + result));
        // Index 2 follows the two entries from setResult; the late listener runs on direct, which
        // adds no executor entry, so the log holds three entries in all.
        assertEquals("late done", log.get(2));
        assertEquals(3, log.size());

        // A second completion fails; the non-throwing form answers false.
        assertThrows(IllegalStateException.class, () -> task.setResult("again"));
        assertFalse(task.trySetException(new Exception("again")));
        assertEquals("done", task.getResult());
    }

    @Test
    public void anExceptionReachesFailureListenersAndReadingTheResultThrowsItWrapped() {
        TaskImpl<String> task = new TaskImpl<>();
        Exception cause = new Exception("boom");
        task.addOnSuccessListener(direct, result -> log.add("success"));
        task.addOnFailureListener(recording, exception -> log.add("failure " + exception.getMessage()));
        // A null exception is rejected with NullPointerException without completing the task, so
        // the trySetException below still succeeds.
        assertThrows(NullPointerException.class, () -> task.trySetException(null));

        assertTrue(task.trySetException(cause));
        assertEquals(Arrays.asList("executor", "failure boom"), log);
        assertFalse(task.isSuccessful());
        assertSame(cause, task.getException());
        // Reading the result of a failed task throws RuntimeExecutionException, with the stored
        // exception as its cause.
        RuntimeExecutionException thrown = assertThrows(RuntimeExecutionException.class, task::getResult);
        assertSame(cause, thrown.getCause());

        task.addOnFailureListener(direct, exception -> log.add("late " + exception.getMessage()));
        assertEquals("late boom", log.get(2));
        assertThrows(IllegalStateException.class, () -> task.setException(new Exception("again")));
    }
}
