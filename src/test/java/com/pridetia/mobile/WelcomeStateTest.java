/*
 * Checks WelcomeState's rules: the start page is clamped into range, page counts are limited, and
 * a started completion blocks paging and another start until retryCompletion.
 */
package com.pridetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WelcomeStateTest {
    @Test public void rules() {
        // The start page is clamped to 0..count-1: 7 with three pages gives 2, and -1 gives 0.
        assertEquals(2, new WelcomeState(3, 7).page());
        assertEquals(0, new WelcomeState(3, -1).page());
        // Counts of 0 and 6 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> new WelcomeState(0, 0));
        assertThrows(IllegalArgumentException.class, () -> new WelcomeState(6, 0));
        WelcomeState state = new WelcomeState(2, 0);
        assertFalse(state.back());
        assertTrue(state.advance());
        // With two pages, one advance reaches the last page, and a further advance is refused.
        assertTrue(state.last());
        assertFalse(state.advance());
        // Completion can begin only once. While it is pending back is refused, and retryCompletion
        // reopens paging and a new start.
        assertTrue(state.beginCompletion());
        assertFalse(state.beginCompletion());
        assertFalse(state.back());
        state.retryCompletion();
        assertTrue(state.back());
        assertTrue(state.beginCompletion());
        assertFalse(state.advance());
    }
}
