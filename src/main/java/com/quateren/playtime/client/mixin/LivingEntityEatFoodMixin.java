package com.quateren.playtime.client.mixin;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures food-consumed events for the LOCAL player by hooking
 * {@code ItemStack#finishUsingItem(Level, LivingEntity)}. Emits a
 * {@code food_consumed} event with the {@code descriptionId} of the
 * consumed item, plus dimension and position.
 *
 * <p>Only client-side calls for a {@link LocalPlayer} on stacks carrying
 * the {@code CONSUMABLE} component are counted. Counting on completion
 * gives one event per item actually consumed.</p>
 */
@Mixin(ItemStack.class)
public abstract class LivingEntityEatFoodMixin {

    /**
     * HEAD reads the stack before the use consumes it; at TAIL the last item of a stack is already
     * gone and the stack reads as empty.
     */
    @Inject(method = "finishUsingItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("HEAD"))
    private void quateren$onFinishUsing(Level world, LivingEntity user, CallbackInfoReturnable<ItemStack> cir) {
        // Other entities finishing items (mobs, remote players) are ignored.
        if (!(user instanceof LocalPlayer)) return;
        // Server-side calls in singleplayer would otherwise double-count the same meal.
        if (!world.isClientSide()) return;
        ItemStack self = (ItemStack) (Object) this;
        if (self == null || self.isEmpty()) return;
        // Items without the CONSUMABLE component are not counted as food.
        if (!self.has(DataComponents.CONSUMABLE)) return;
        Event.Builder b = Event.builder("food_consumed", 2)
            .put("item_id", self.getItem().getDescriptionId());
        if (user.level() != null && user.level().dimension() != null) {
            b.dimension(user.level().dimension().identifier().toString());
        }
        // The cast truncates toward zero, so -0.7 becomes 0, not -1; this can differ from the
        // block position for negative coordinates.
        b.coords((int) user.getX(), (int) user.getY(), (int) user.getZ());
        EventBus.submit(b.build());
    }
}
