/*
 * Gathers one pass's uniform values by name in a LinkedHashMap, so iteration and toString follow
 * the order in which names were first set. Setting a name again replaces its value but keeps its
 * place. Floats are stored as float arrays of one to four components, or of any length. Samplers
 * are stored as their ShaderProgram. RenderPass.collect fills one of these through its consumer.
 */
package cyou.rimuru.shootingstardemo.client.render;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_243;

/**
 * The uniform values of one shader pass, by name, in the order set.
 */
public final class ShaderUniforms {
    /**
     * Each value is either a float[] or a ShaderProgram, which is why get returns Object and
     * callers must check the type.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setFloat(String name, float x) {
        values.put(name, new float[]{x});
    }

    public void set(String name, float x, float y) {
        values.put(name, new float[]{x, y});
    }

    public void set(String name, float x, float y, float z) {
        values.put(name, new float[]{x, y, z});
    }

    public void set(String name, float x, float y, float z, float w) {
        values.put(name, new float[]{x, y, z, w});
    }

    public void set(String name, float[] array) {
        // Storing a clone means later changes to the caller's array do not alter the stored
        // uniform.
        values.put(name, array.clone());
    }

    /**
     * Stores the vector's x, y and z, narrowed from double to float, as a three-component value.
     */
    public void set(String name, class_243 v) {
        set(name, (float) v.field_1352, (float) v.field_1351, (float) v.field_1350);
    }

    /** Binds a texture to a sampler. */
    public void set(String name, ShaderProgram sampler) {
        values.put(name, sampler);
    }

    public Object get(String name) {
        // Returns null for a name that was never set.
        return values.get(name);
    }

    /**
     * Prints, for example, {uTime=[1.5] uKernel=[9 floats] uTex=<texture id>}.
     */
    @Override
    public String toString() {
        // Arrays longer than a vec4 are shown by their length only.
        return values.entrySet().stream().map(e -> e.getKey() + "=" + (e.getValue() instanceof float[] f
                ? f.length > 4 ? "[" + f.length + " floats]" : Arrays.toString(f)
                : e.getValue())).collect(Collectors.joining(" ", "{", "}"));
    }
}
