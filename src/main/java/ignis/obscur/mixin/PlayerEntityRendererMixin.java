/*
 * Injects at the head of class_1007's method_4215, the overload taking a class_742, two floats, a
 * class_4587, a class_4597 and an int. It cancels that call whenever
 * VotiveObscurMod.shouldHideModel returns true for the player's UUID, so the rest of that method
 * never runs for it.
 */
package ignis.obscur.mixin;

import ignis.obscur.VotiveObscurMod;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips drawing a player's model while its cloud covers it (VotiveObscurMod.shouldHideModel). */
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"), cancellable = true)
    private void votiveobscur$hideModel(class_742 player, float yaw, float tickDelta, class_4587 matrices,
                                        class_4597 consumers, int light, CallbackInfo ci) {
        if (VotiveObscurMod.shouldHideModel(player.method_5667())) ci.cancel();
    }
}
