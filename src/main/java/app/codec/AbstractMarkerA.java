/*
 * Declares an empty abstract type with no fields or methods.
 */
package app.codec;

public abstract class AbstractMarkerA {
}
