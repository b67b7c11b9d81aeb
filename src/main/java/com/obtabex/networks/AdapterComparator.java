package com.obtabex.networks;

import java.util.Comparator;

/**
 * Puts the adapter configs of higher priority first.
 */
class AdapterComparator implements Comparator {

    AdapterComparator(AdapterManager manager) {
    }

    public int compare(Object a, Object b) {
        return ((AdapterConfig) b).weight - ((AdapterConfig) a).weight;
    }
}
