package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint type; the stand-in host calls it at start. */
public interface ClientModInitializer {
    void onInitializeClient();
}
