// Stand-in for Minecraft's BlockState, not the game: a block with its collision and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Blocks block){
 public boolean is(Blocks b){return block==b;}
 public FluidState getFluidState(){return new FluidState(block==Blocks.WATER?FluidTags.WATER:block==Blocks.LAVA?FluidTags.LAVA:null);}
 public VoxelShape getCollisionShape(ServerLevel level,BlockPos pos){return new VoxelShape(block==Blocks.AIR||getFluidState().fluid()!=null);}
 // Fluids are only placed here as sources, whose level is 0.
 public int getValue(String property){return 0;}
}
