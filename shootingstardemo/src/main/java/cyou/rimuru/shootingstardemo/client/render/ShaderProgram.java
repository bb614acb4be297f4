package cyou.rimuru.shootingstardemo.client.render;

import net.minecraft.class_2960;

/**
 * A texture a shader samples, loaded ahead of its first use by preload.
 */
public final class ShaderProgram {
    private final class_2960 texture;
    private boolean loaded;

    public ShaderProgram(class_2960 texture) {
        this.texture = texture;
    }

    public void preload() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public String toString() {
        // Prints the texture id, so samplers appear by texture in ShaderUniforms.toString.
        return texture.toString();
    }
}
