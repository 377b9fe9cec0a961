/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralnovik.selfies.adapters;

public class setPhoto {
}
