package cyou.rimuru.shootingstardemo.client.fx;

import java.util.function.BiConsumer;

/**
 * Curves and shapes of the Tesseract's shaders.
 */
final class EffectMath {
    private EffectMath() {}

    /**
     * How far the cinematic is in "space", from its time in ticks: it cuts in over the white
     * flash at 358-362 and eases back out between 622 and 652, with the camera.
     */
    static float spaceAmount(float t) {
        // The ramp widths follow the ranges above: 4 ticks in from 358, and 30 ticks out from 622.
        return ShearFx.smooth((t - 358f) / 4f) * (1f - ShearFx.smooth((t - 622f) / 30f));
    }

    /** The space pass's uniforms: S0 = seconds, space amount, rotation. */
    static void writeSpace(float t, float space, float rotation, BiConsumer<String, float[]> out) {
        // Dividing by 20 turns ticks into seconds, e.g. 100 ticks become 5.
        out.accept("S0", new float[]{t / 20f, space, rotation});
    }

    /**
     * The sky engine at a frame (280-466), for a grid of the given size: {engine height above the
     * floor, engine radius, twist, mouth height, mouth radius}. The engine rises over 6 seconds and
     * its mouth opens above it.
     */
    static double[] skyParams(float frame, double size) {
        // 120 ticks are the 6 seconds of the rise. At size 1 the height goes from 120 to 320, and
        // the mouth sits 40 above it.
        double rise = ShearFx.smooth((frame - 280f) / 120f);
        double height = (120.0 + 200.0 * rise) * size;
        return new double[]{height, 24.0 * size * (0.5 + 0.5 * rise), frame / 20.0 * 0.8,
                height + 40.0 * size, 60.0 * size * rise};
    }

    /**
     * Vertex i (0-15) of a unit tesseract, turned by the four angles (in the XW, YW, ZW and XY
     * planes) and projected to 3D: {x, y, z, w}.
     */
    static double[] orbitPoint(int i, double[] angles) {
        // Bits 0 to 3 of i pick the signs of x, y, z and w, giving the 16 corners of [-1, 1]^4.
        double[] p = {(i & 1) == 0 ? -1 : 1, (i & 2) == 0 ? -1 : 1, (i & 4) == 0 ? -1 : 1, (i & 8) == 0 ? -1 : 1};
        rotate(p, 0, 3, angles[0]);
        rotate(p, 1, 3, angles[1]);
        rotate(p, 2, 3, angles[2]);
        rotate(p, 0, 1, angles[3]);
        // Perspective from w = 3 down to the 3D space.
        double k = 1.0 / (3.0 - p[3]);
        // Rotations keep the vertex length at 2, so w stays within [-2, 2] and 3 - w never reaches
        // 0; k stays between 0.2 and 1.
        return new double[]{p[0] * k, p[1] * k, p[2] * k, p[3]};
    }

    private static void rotate(double[] p, int a, int b, double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        // pa is held so that p[b] is computed from the old p[a].
        double pa = p[a] * c - p[b] * s;
        p[b] = p[a] * s + p[b] * c;
        p[a] = pa;
    }
}
