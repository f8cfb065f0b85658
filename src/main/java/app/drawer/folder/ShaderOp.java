/*
 * A plain mutable record; every field defaults to 0, so a fresh instance is a nop step whose
 * source is a color on the main plane.
 */
package app.drawer.folder;

/**
 * One step of an icon pack shader: opType 0 nop, 1 set, 2 multiply, 3 divide, 4 add, 5 subtract;
 * srcKind 0 color, 1 buffer, 2 channel, 3 constant; planes 0 main, 1 buffer, 2 out; channel
 * indices 0..3 are A, R, G, B; dstKind 1 buffer, 2 out.
 */
public class ShaderOp {
    public int opType;
    public int srcKind;
    public int srcPlane;
    public int srcIndex;
    public int dstKind;
    public int dstIndex;
    /**
     * Read when srcKind selects a constant.
     */
    public float constant;
}
