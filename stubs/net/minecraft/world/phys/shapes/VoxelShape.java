// Stand-in for Minecraft's VoxelShape, not the game: a block's collision is either empty or the full cube.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public record VoxelShape(boolean isEmpty){
 public double max(Direction.Axis axis){return isEmpty?0:1;}
}
