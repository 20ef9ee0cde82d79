package com.draveria.rdhmemberapp;

/**
 * Location helper. Home and Login only declare a field of this type and never start it, so it
 * holds no location logic.
 */
public class GpsTracker {
}
