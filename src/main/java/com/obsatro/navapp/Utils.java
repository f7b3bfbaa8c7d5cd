package com.obsatro.navapp;

/**
 * Utility calls of the NavApp; no call of it is made yet.
 */
public interface Utils
{
}
