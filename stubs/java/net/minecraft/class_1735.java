package net.minecraft;

/** Stand-in for Minecraft's Slot (class_1735): a position and the stack in it. */
public class class_1735 {
    public final int field_7873, field_7872;
    private class_1799 stack = class_1799.field_8037;

    public class_1735(int x, int y) {
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public boolean method_7681() { return !stack.method_7960(); }

    public class_1799 method_7677() { return stack; }

    /**
     * Only keeps the stack; Minecraft's Slot writes it into its inventory and marks that dirty.
     */
    public void method_7673(class_1799 stack) { this.stack = stack; }
}
