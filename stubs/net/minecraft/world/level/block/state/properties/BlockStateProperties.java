// Stand-in for Minecraft's block state properties, not the game.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties{
 public static final String LEVEL="level";
}
