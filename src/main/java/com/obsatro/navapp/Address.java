package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * The address of a {@link Routeable}.
 */
public interface Address extends Data
{
}
