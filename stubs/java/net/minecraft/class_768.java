package net.minecraft;

/** Stand-in for Minecraft's Rect2i (class_768). */
public record class_768(int x, int y, int width, int height) {}
