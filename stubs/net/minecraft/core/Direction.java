// Stand-in for Minecraft's Direction, not the game: only the axes.
package net.minecraft.core;

public enum Direction{;
 public enum Axis{X,Y,Z}
}
