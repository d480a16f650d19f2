// Stand-in for Minecraft's fluid tags, not the game.
package net.minecraft.tags;

public enum FluidTags{WATER,LAVA}
