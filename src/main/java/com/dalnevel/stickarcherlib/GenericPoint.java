/*
 * Point with separate int and double coordinates, all starting at 0.
 */
package com.dalnevel.stickarcherlib;

public class GenericPoint {
	public int x = 0;
	public int y = 0;
	public double xd = 0;
	public double yd = 0;
}
