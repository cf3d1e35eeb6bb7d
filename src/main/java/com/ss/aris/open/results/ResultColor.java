/*
 * Holds one entry of the color list: a pipe id and its color text.
 */
package com.ss.aris.open.results;

/**
 * A color for the results of one pipe, read from remote config JSON: [{"id":2,"color":"#ff0000"}].
 */
public class ResultColor {
    public int id;
    public String color;
}
