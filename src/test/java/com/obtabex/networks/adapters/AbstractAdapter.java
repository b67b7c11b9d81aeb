package com.obtabex.networks.adapters;

// An adapter class that is there and supported but can't be instantiated.
public abstract class AbstractAdapter extends ObtabexAdapter {
}
