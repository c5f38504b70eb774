package com.pridetia.mobile;

import java.net.URI;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Origin-based boundary between the bundled launcher and trusted origins. */
public final class NavigationPolicy {
    private final URI launcher;
    private final String[] prefixes;
    private final String[] extra;
    private final Set<String> trusted = new HashSet<>();
    private boolean starting = true;

    public NavigationPolicy(String launcherUrl, String[] prefixes, String[] extra) {
        launcher = URI.create(launcherUrl);
        this.prefixes = prefixes;
        this.extra = extra;
        reset();
    }

    public static String origin(String value) {
        try {
            URI uri = URI.create(value);
            if (!"https".equalsIgnoreCase(uri.getScheme())
                || uri.getUserInfo() != null || uri.getHost() == null
                || (uri.getPort() != -1 && uri.getPort() != 443)
                || value.indexOf('\\') >= 0) return null;
            String host = uri.getHost().toLowerCase(Locale.ROOT);
            if (!host.matches("[a-z0-9](?:[a-z0-9.-]*[a-z0-9])?")) return null;
            return "https://" + host;
        } catch (RuntimeException ignored) { return null; }
    }

    public synchronized void reset() {
        starting = true;
        trusted.clear();
        trusted.add(origin(launcher.toString()));
        for (String value : extra) {
            String parsed = origin(value);
            if (parsed != null) trusted.add(parsed);
        }
    }

    /**
     * Compares origin and path with trailing slashes stripped, so "/app/" matches "/app"; query
     * and fragment are not compared.
     */
    public synchronized boolean isLauncher(String value) {
        try {
            URI uri = URI.create(value);
            return origin(launcher.toString()).equals(origin(value))
                && launcher.getPath().replaceAll("/+$", "").equals(
                    uri.getPath().replaceAll("/+$", ""));
        } catch (RuntimeException ignored) { return false; }
    }

    /**
     * Differs from isInternal only while starting is true.
     */
    public synchronized boolean canNavigate(String value) {
        String origin = origin(value);
        return origin != null && (starting || trusted.contains(origin));
    }

    public synchronized boolean isInternal(String value) {
        String origin = origin(value);
        return origin != null && trusted.contains(origin);
    }

    public synchronized void commit(String value) {
        if (!starting || isLauncher(value)) return;
        String origin = origin(value);
        if (origin == null) return;
        String host = URI.create(origin).getHost();
        for (String prefix : prefixes) {
            if (host.startsWith(prefix + ".")) { host = host.substring(prefix.length() + 1); break; }
        }
        trusted.add(origin);
        trusted.add("https://" + host);
        for (String prefix : prefixes) trusted.add("https://" + prefix + "." + host);
        starting = false;
    }
}
