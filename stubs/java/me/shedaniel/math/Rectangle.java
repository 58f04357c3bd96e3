package me.shedaniel.math;

/** Stand-in for REI's Rectangle. */
public record Rectangle(int x, int y, int width, int height) {}
