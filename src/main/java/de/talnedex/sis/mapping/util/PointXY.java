/*
 * A mutable integer point with public X and Y fields; toString prints, for example, (3,4).
 */
package de.talnedex.sis.mapping.util;

/**
 * PointXY, ganzzahliger Punkt in Bildschirmkoordinaten
 */
public class PointXY {

    public int X = 0;

    public int Y = 0;

    public PointXY(int x, int y) {
        X = x;
        Y = y;
    }

    public String toString() {
        return "(" + X + "," + Y + ")";
    }
}
