/*
 * Unit tests with no Android runner for NavigationPolicy's origin parsing and launcher matching,
 * its commit/reset boundary, and NavigationInsets' mapping of insets to a mode word.
 */
package com.pridetia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NavigationPolicyTest {
    @Test public void originAcceptsOnlyPlainHttpsHosts() {
        // The host is lowercased, the default port 443 is dropped and the path and query are
        // discarded.
        assertEquals("https://example.com", NavigationPolicy.origin("https://Example.COM:443/a?b"));
        // http, user info, a non-default port, a backslash in the path and a host starting with a
        // hyphen each give null.
        assertNull(NavigationPolicy.origin("http://example.com/"));
        assertNull(NavigationPolicy.origin("https://user@example.com/"));
        assertNull(NavigationPolicy.origin("https://example.com:8443/"));
        assertNull(NavigationPolicy.origin("https://example.com/a\\b"));
        assertNull(NavigationPolicy.origin("https://-example.com/"));
    }

    @Test public void commitTrustsTheSiteOnceAndResetStartsOver() {
        NavigationPolicy policy = new NavigationPolicy("https://local.test/app/",
            new String[]{"www", "app"}, new String[]{"https://help.test"});
        assertTrue(policy.isLauncher("https://local.test/app?x=1"));
        assertFalse(policy.isLauncher("https://local.test/other/"));
        assertTrue(policy.isInternal("https://help.test/faq"));
        // Before any site is committed, any https site may load, yet only the fixed origin is
        // internal.
        assertTrue(policy.canNavigate("https://example.com/"));
        assertFalse(policy.isInternal("https://example.com/"));
        // Committing the launcher itself fixes no site, so other.org is still allowed.
        policy.commit("https://local.test/app/");
        assertTrue(policy.canNavigate("https://other.org/"));
        policy.commit("https://www.example.com/");
        assertTrue(policy.isInternal("https://example.com/"));
        assertTrue(policy.isInternal("https://app.example.com/"));
        // A second commit does not move the boundary: other.org stays refused.
        policy.commit("https://other.org/");
        assertFalse(policy.canNavigate("https://other.org/"));
        // Reset drops the committed site but keeps the fixed origin, and any site may load again.
        policy.reset();
        assertFalse(policy.isInternal("https://example.com/"));
        assertTrue(policy.isInternal("https://help.test/"));
        assertTrue(policy.canNavigate("https://other.org/"));
    }

    @Test public void navigationInsetsModes() {
        // SDK 28 gives "unknown" even with a 48 tappable inset.
        assertEquals("unknown", NavigationInsets.mode(28, 48, 0, 0));
        // A bottom tappable inset means buttons; only a side gesture inset with no tappable inset
        // means gestures; with all three at zero it is "none".
        assertEquals("buttons", NavigationInsets.mode(29, 48, 20, 0));
        assertEquals("gestures", NavigationInsets.mode(30, 0, 0, 20));
        assertEquals("none", NavigationInsets.mode(30, 0, 0, 0));
    }
}
