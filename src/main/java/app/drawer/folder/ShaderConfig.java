/*
 * Holds a parsed shader. ops is a list, so steps keep the order they were added in. flags records
 * which scratch buffers the steps reference. Both start empty or false.
 */
package app.drawer.folder;

import java.util.ArrayList;
import java.util.List;

/**
 * The shader operations of an icon pack, and which scratch planes they need.
 */
public class ShaderConfig {
    public final List<ShaderOp> ops = new ArrayList<>();
    public final Flags flags = new Flags();

    public static class Flags {
        public boolean usesBufferMatrix;
        public boolean usesBufferA;
        public boolean usesBufferB;
        public boolean usesBufferC;
    }
}
