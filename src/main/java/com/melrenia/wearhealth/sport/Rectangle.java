/*
 * Turns two latitude/longitude points, given in any order, into a bounding box: North and South
 * get the larger and smaller latitude, East and West the larger and smaller longitude.
 */
package com.melrenia.wearhealth.sport;

public class Rectangle {

    public Rectangle(double lat1, double lng1, double lat2, double lng2) {
        if (lng1 < lng2) {
            West = lng1;
        } else {
            West = lng2;
        }

        if (lat1 > lat2) {
            North = lat1;
        } else {
            North = lat2;
        }

        if (lng1 > lng2) {
            East = lng1;
        } else {
            East = lng2;
        }

        if (lat1 < lat2) {
            South = lat1;
        } else {
            South = lat2;
        }
    }

    public double North;
    public double East;
    public double South;
    public double West;
}
