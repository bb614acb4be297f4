package cyou.rimuru.shootingstardemo.client.cinematic;

import net.minecraft.class_243;

/**
 * Where the cinematic puts the camera, and its yaw and pitch in degrees.
 */
public record CameraPose(class_243 position, float yRot, float xRot) {
}
