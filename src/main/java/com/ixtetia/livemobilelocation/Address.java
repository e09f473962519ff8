/*
 * Plain data holder for one saved location: id, address text, map link, tag, timestamp,
 * coordinates and accuracy.
 */
package com.ixtetia.livemobilelocation;

public class Address
{
    String entryID;
    String address;
    String mapLink;
    String tagName;
    long timeInMS;
    float lat;
    float lon;
    float acc;
}
