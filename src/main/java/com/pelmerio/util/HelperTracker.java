/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.pelmerio.util;

public class HelperTracker {
}
