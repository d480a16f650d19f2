// Stand-in for Fabric's ModInitializer, not the loader.
package net.fabricmc.api;

public interface ModInitializer{
 void onInitialize();
}
