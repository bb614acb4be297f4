package cyou.rimuru.shootingstardemo.client.fx;

/**
 * The sky engine's rings for the shader's Eng array: 48 rings of 4 floats each (cosine and sine
 * of the ring's turn, its height from 0 to 1, its brightness).
 */
final class EngineShape {
    private EngineShape() {}

    static void write(float frame, float[] out) {
        // Floats left over past a multiple of 4 are left untouched.
        int rings = out.length / 4;
        for (int i = 0; i < rings; i++) {
            double turn = i * (Math.PI * 2.0 / rings) + frame * 0.05;
            out[i * 4] = (float) Math.cos(turn);
            out[i * 4 + 1] = (float) Math.sin(turn);
            // Needs at least two rings. With 48 rings, ring i sits at i / 47; with a single ring
            // this is 0 / 0, which gives NaN.
            out[i * 4 + 2] = (float) i / (rings - 1);
            out[i * 4 + 3] = 0.5f + 0.5f * (float) Math.sin(frame * 0.1 + i);
        }
    }
}
