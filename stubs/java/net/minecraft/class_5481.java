package net.minecraft;

/** Stand-in for Minecraft's OrderedText (class_5481): one wrapped line. */
public record class_5481(String text, class_2583 style) {}
