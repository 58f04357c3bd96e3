package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture holding one image. */
public class class_1043 {
    public final class_1011 image;

    /**
     * The name is ignored; Minecraft labels the texture with it.
     */
    public class_1043(Supplier<String> name, class_1011 image) { this.image = image; }
}
