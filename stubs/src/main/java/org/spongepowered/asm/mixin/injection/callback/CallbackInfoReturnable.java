/* Stand-in for Mixin's CallbackInfoReturnable: the CallbackInfo of a method that returns a value. */
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Has no getReturnValue() or setReturnValue(), unlike Mixin's.
 */
public class CallbackInfoReturnable<R> extends CallbackInfo {
}
