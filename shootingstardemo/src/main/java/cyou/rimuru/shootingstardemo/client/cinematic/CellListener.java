package cyou.rimuru.shootingstardemo.client.cinematic;

import cyou.rimuru.shootingstardemo.client.fx.ShearFx;

/**
 * The Tesseract effect whose cells a cinematic follows.
 */
public final class CellListener {
    /**
     * Bound to one ShearFx effect at construction; the reference never changes.
     */
    private final ShearFx effect;

    public CellListener(ShearFx effect) {
        this.effect = effect;
    }
}
