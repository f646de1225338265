package com.melvitra.consent.data;

/**
 * A network (e.g. an analytics service) the user may allow or not. Its setting is stored under
 * name, "-", type.
 */
public final class GdprNetwork {

    private final String name;
    private final String type;
    public boolean enabled;

    public GdprNetwork(String name, String type, boolean enabled) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
