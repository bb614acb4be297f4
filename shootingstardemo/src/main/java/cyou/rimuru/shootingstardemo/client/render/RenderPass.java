package cyou.rimuru.shootingstardemo.client.render;

import java.util.function.Consumer;

/**
 * A shader pass an effect asks for: the shader's name and what sets its uniforms.
 */
public record RenderPass(String name, Consumer<ShaderUniforms> uniforms) {
    /** The uniforms as this pass sets them. */
    public ShaderUniforms collect() {
        // A fresh set is built on each call, so it reflects the consumer's values at that moment.
        ShaderUniforms values = new ShaderUniforms();
        uniforms.accept(values);
        return values;
    }
}
