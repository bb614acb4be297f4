/*
 * Maps each sampler name used by the effect shaders to a ShaderProgram built from a mod texture;
 * only MilkyTop is listed.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import java.util.Map;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.client.render.ShaderProgram;

import net.minecraft.class_2960;

/**
 * The textures the effect shaders sample, by sampler name.
 */
final class ShaderRegistry {
    private ShaderRegistry() {}

    /**
     * Map.of builds an immutable map.
     */
    static final Map<String, ShaderProgram> SAMPLERS = Map.of(
            "MilkyTop", new ShaderProgram(class_2960.method_60655(ShootingStarDemo.MOD_ID, "textures/sky/milky_top.png")));
}
