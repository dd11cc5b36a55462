package com.vellevex.pixelbeat.mixin;

import com.vellevex.pixelbeat.PixelBeatClient;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the HUD over the open class_437, after the screen itself, while the HUD callback skips it.
 */
@Mixin(class_437.class)
public abstract class ScreenMixin {

    @Inject(method = "renderWithTooltip", at = @At("TAIL"))
    private void pixelbeat$renderHudOverlay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        PixelBeatClient.renderHudOverlay(context, delta);
    }
}
