package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.class_364;

/** Stand-in for REI's Slot widget: shows one entry. */
public abstract class Slot implements class_364 {
    public abstract EntryStack<?> getCurrentEntry();
}
