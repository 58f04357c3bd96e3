package net.minecraft;

/** Stand-in for Minecraft's Element (class_364), any GUI element. */
public interface class_364 {}
