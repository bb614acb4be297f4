package cyou.rimuru.shootingstardemo.client.fx;

/**
 * A camera offset in radians (pitch, yaw, roll), applied at the given weight from 0 to 1.
 */
public record Transform(float pitch, float yaw, float roll, float weight) {
    /**
     * A transform built here applies at full weight; withWeight keeps the angles and changes only
     * the weight.
     */
    public static Transform of(float pitch, float yaw, float roll) {
        return new Transform(pitch, yaw, roll, 1f);
    }

    public Transform withWeight(float weight) {
        return new Transform(pitch, yaw, roll, weight);
    }
}
