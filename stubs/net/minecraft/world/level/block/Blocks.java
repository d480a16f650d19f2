// Stand-in for Minecraft's block list, not the game: the few blocks the flat world and the mod use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public enum Blocks{AIR,STONE,COBBLESTONE,OBSIDIAN,WATER,LAVA;
 private final BlockState state=new BlockState(this);
 public BlockState defaultBlockState(){return state;}
}
