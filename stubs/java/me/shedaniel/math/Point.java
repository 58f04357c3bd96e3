package me.shedaniel.math;

/** Stand-in for REI's Point. */
public record Point(double x, double y) {}
