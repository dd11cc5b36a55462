/*
 * Intercepts mouse button, cursor-move and scroll events at the start of their handlers and offers
 * them to the PixelBeat HUD renderer first. Each hook converts the raw cursor position into scaled
 * coordinates with the ratios from method_22683, then asks the renderer to handle the event. When
 * the renderer reports that it consumed the event, the original handler is cancelled so nothing
 * else reacts to it.
 */
package com.vellevex.pixelbeat.mixin;

import com.vellevex.pixelbeat.PixelBeatClient;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {

    /**
     * HEAD with cancellable lets this run before the original method body and stop it through
     * ci.cancel().
     */
    @Inject(method = "onMouseButton", at = @At("HEAD"), cancellable = true)
    private void pixelbeat$handleHudClicks(long window, int button, int action, int mods, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // When field_1724 is null or no HUD renderer exists, ci is left alone and the original
        // handler runs unchanged.
        if (client.field_1724 == null || PixelBeatClient.getHudRenderer() == null) {
            return;
        }
        // The multiplication comes first, in double arithmetic, so the ratio is not truncated:
        // with method_4486 at 960 and method_4480 at 1920, a raw x of 1000 becomes 500.
        double scaledX = client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480();
        double scaledY = client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507();
        // A true result means the HUD used the click, so the original handler is cancelled.
        if (PixelBeatClient.getHudRenderer().handleMouseButton(scaledX, scaledY, button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "onCursorPos", at = @At("HEAD"), cancellable = true)
    private void pixelbeat$handleHudDrag(long window, double x, double y, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || PixelBeatClient.getHudRenderer() == null) {
            return;
        }
        // The drag hook scales the incoming x and y rather than reading the position from
        // field_1729 as the other two hooks do.
        double scaledX = x * client.method_22683().method_4486() / client.method_22683().method_4480();
        double scaledY = y * client.method_22683().method_4502() / client.method_22683().method_4507();
        if (PixelBeatClient.getHudRenderer().handleMouseMove(scaledX, scaledY)) {
            ci.cancel();
        }
    }

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void pixelbeat$handleHudScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || PixelBeatClient.getHudRenderer() == null) {
            return;
        }
        double scaledX = client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480();
        double scaledY = client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507();
        // Only the vertical scroll amount is passed on, so horizontal scrolling never reaches the
        // HUD.
        if (PixelBeatClient.getHudRenderer().handleScroll(scaledX, scaledY, vertical)) {
            ci.cancel();
        }
    }
}
