/*
 * Holds the current intro page and whether completion has begun. While finishing, advance and back
 * refuse. Both return false at the ends, so callers learn whether the page actually changed.
 */
package com.pridetia.mobile;

/** Android-free welcome page navigation state. */
public final class WelcomeState {
    private final int count;
    private int page;
    private boolean finishing = false;

    public WelcomeState(int count, int startPage) {
        if (count < 1 || count > 5) throw new IllegalArgumentException();
        this.count = count;
        // Clamps the start page: with count 3, a start of 7 gives page 2 and a negative start
        // gives 0.
        this.page = Math.max(0, Math.min(count - 1, startPage));
    }

    public int page() { return page; }
    public boolean last() { return page == count - 1; }
    public boolean finishing() { return finishing; }

    public boolean advance() {
        if (finishing || page == count - 1) return false;
        ++page;
        return true;
    }

    public boolean back() {
        if (finishing || page == 0) return false;
        --page;
        return true;
    }

    /**
     * Returns true only on the first call, until retryCompletion clears the flag again.
     */
    public boolean beginCompletion() {
        if (finishing) return false;
        finishing = true;
        return true;
    }

    public void retryCompletion() { finishing = false; }
}
