/*
 * Builds overlay lines that the mutation machines share through fixed translation keys. `empty`
 * comes already styled gray. `noUpgrade` and `tooFew` return mutable components, so callers can
 * style them, as the unmaking report does by turning its stall line red.
 */
package io.github.quavotor.voidworks.mutation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Overlay lines shared by the mutation machines. */
final class UpgradeLines {
    private UpgradeLines() {}

    static Component empty() {
        return Component.translatable("voidworks.jade.upgrade.empty").withStyle(ChatFormatting.GRAY);
    }

    static MutableComponent noUpgrade() {
        return Component.translatable("voidworks.jade.upgrade.stall.no_upgrade");
    }

    /**
     * The needed count is passed as the key's only argument.
     */
    static MutableComponent tooFew(int needed) {
        return Component.translatable("voidworks.jade.upgrade.stall.too_few", needed);
    }
}
