package com.obsatro.navapp;

/**
 * Debug calls of the NavApp; no call of it is made yet.
 */
public interface Debug
{
}
