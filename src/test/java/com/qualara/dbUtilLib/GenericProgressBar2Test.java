/*
 * Checks that GenericProgressBar2 invokes the given static method with its argument and returns
 * with the bar hidden. The bar must be hidden both when the method returns and when it throws.
 * remember stores its value in a static field so the test can see that the call happened, and fail
 * throws.
 */
package com.qualara.dbUtilLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Needs a display: run under xvfb-run.
 */
public class GenericProgressBar2Test {
    private static String received;

    public static void remember(String value) {
        received = value;
    }

    public static void fail(String value) {
        throw new IllegalStateException(value);
    }

    private static GenericProgressBar2 run(String methodName, String value) throws Exception {
        JFrame owner = new JFrame();
        // getMethod finds these because they are public, and static so no target object is needed.
        Method method = GenericProgressBar2Test.class.getMethod(methodName, String.class);
        try {
            return new GenericProgressBar2(owner, "Working", method, new Object[] {value}, null, "Please wait");
        } finally {
            // The owner frame is disposed even when construction throws, so no window stays open.
            owner.dispose();
        }
    }

    @Test(timeout = 30000)
    public void returnsHiddenAfterTheMethodRan() throws Exception {
        GenericProgressBar2 bar = run("remember", "done");
        // The test reads received right after the constructor, so it relies on the constructor
        // returning only after the method ran.
        assertEquals("done", received);
        assertFalse(bar.isVisible());
    }

    @Test(timeout = 30000)
    public void returnsHiddenWhenTheMethodThrows() throws Exception {
        assertFalse(run("fail", "broken").isVisible());
    }
}
