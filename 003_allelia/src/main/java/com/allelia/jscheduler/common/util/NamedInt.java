package com.allelia.jscheduler.common.util;

import java.io.Serializable;

/**
 * An int code with its display label, for the code tables of the job properties.
 */
public class NamedInt implements Serializable {
    private int value;
    private String name;

    public NamedInt(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
