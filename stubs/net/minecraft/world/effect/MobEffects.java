// Stand-in for Minecraft's mob effects, not the game.
package net.minecraft.world.effect;

public enum MobEffects{SPEED,REGENERATION}
