/* Stand-in for Mixin's CallbackInfo: handed to each injected handler; the mod calls nothing on it. */
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Has no cancel() or isCancelled(), unlike Mixin's CallbackInfo.
 */
public class CallbackInfo {
}
