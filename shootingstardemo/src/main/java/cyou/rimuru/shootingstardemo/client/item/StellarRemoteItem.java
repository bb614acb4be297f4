package cyou.rimuru.shootingstardemo.client.item;

import cyou.rimuru.shootingstardemo.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * The Stellar Remote's special item model type, registered under the remote's own id.
 */
@Environment(EnvType.CLIENT)
public final class StellarRemoteItem {
    /**
     * The model type takes the remote item's registry id, so both resolve under the same name.
     */
    public static final class_2960 ITEM_KEY = ModItems.STELLAR_REMOTE_KEY.method_29177();
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final StellarRemoteItem ITEM = new StellarRemoteItem();

    private StellarRemoteItem() {}
}
