/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.qualeza.sindex.c;

public final class UnusedHolder {
}
