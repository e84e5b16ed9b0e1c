/* Stand-in for Minecraft's registry Holder: the key it is registered under, if any. */
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class Holder<T> {
    private final ResourceKey<T> key;

    public Holder(ResourceKey<T> key) { this.key = key; }

    public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
}
