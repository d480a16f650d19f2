// Stand-in for Minecraft's GameType, not the game.
package net.minecraft.world.level;

/**
 * Lacks Minecraft's ADVENTURE mode.
 */
public enum GameType{SURVIVAL,CREATIVE,SPECTATOR}
