package net.minecraft;

/** Stand-in for Minecraft's Click (class_11909): where (GUI units) and which button. */
public record class_11909(double comp_4798, double comp_4799, int button) {
    /** 0 left, 1 right, 2 middle, 3 back, 4 forward. */
    public int method_74245() { return button; }
}
