// Stand-in for Minecraft's FluidState, not the game: a source fluid fills 8/9 of its block; null is no fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;

public record FluidState(FluidTags fluid){
 public boolean is(FluidTags tag){return fluid==tag;}
 public float getHeight(ServerLevel level,BlockPos pos){return fluid==null?0:8/9f;}
}
