/*
 * Empty class with no fields or methods.
 */
package com.dalnevel.stickarcherlib;

public class GenericWorld {
}
