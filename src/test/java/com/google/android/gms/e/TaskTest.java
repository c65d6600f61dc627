package com.google.android.gms.e;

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

/** Job 15: a task that completes once. */
public class TaskTest {
    final List<String> log = new ArrayList<>();
    final Executor direct = Runnable::run;
    final Executor recording = runnable -> {
        log.add("executor");
        runnable.run();
    };

    @Test
    public void aResultReachesSuccessListenersOnTheirExecutorsOnce() {
        j<String> task = new j<>();
        task.a(recording, (b_2<String>) result -> log.add("success " + result));
        task.a(direct, (a_2) exception -> log.add("failure"));
        assertFalse(task.a());
        assertThrows(IllegalStateException.class, task::b);

        task.a("done");
        assertEquals(Arrays.asList("executor", "success done"), log);
        assertTrue(task.a());
        assertEquals("done", task.b());
        assertNull(task.c());

        // A listener added after completion runs at once.
        task.a(direct, (b_2<String>) result -> log.add("late " + result));
        assertEquals("late done", log.get(2));
        assertEquals(3, log.size());

        // A second completion fails; the non-throwing form answers false.
        assertThrows(IllegalStateException.class, () -> task.a("again"));
        assertFalse(task.b(new Exception("again")));
        assertEquals("done", task.b());
    }

    @Test
    public void anExceptionReachesFailureListenersAndReadingTheResultThrowsItWrapped() {
        j<String> task = new j<>();
        Exception cause = new Exception("boom");
        task.a(direct, (b_2<String>) result -> log.add("success"));
        task.a(recording, (a_2) exception -> log.add("failure " + exception.getMessage()));
        assertThrows(NullPointerException.class, () -> task.b((Exception) null));

        assertTrue(task.b(cause));
        assertEquals(Arrays.asList("executor", "failure boom"), log);
        assertFalse(task.a());
        assertSame(cause, task.c());
        c_2 thrown = assertThrows(c_2.class, task::b);
        assertSame(cause, thrown.getCause());

        task.a(direct, (a_2) exception -> log.add("late " + exception.getMessage()));
        assertEquals("late boom", log.get(2));
        assertThrows(IllegalStateException.class, () -> task.a(new Exception("again")));
    }
}
