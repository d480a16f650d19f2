// Stand-in for Minecraft's BlockPos, not the game: integer block coordinates.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int x,int y,int z){
 public static BlockPos containing(Vec3 v){return new BlockPos((int)Math.floor(v.x),(int)Math.floor(v.y),(int)Math.floor(v.z));}
 public int getX(){return x;}
 public int getY(){return y;}
 public int getZ(){return z;}
 public BlockPos offset(int dx,int dy,int dz){return new BlockPos(x+dx,y+dy,z+dz);}
 public BlockPos below(int n){return offset(0,-n,0);}
 public int distManhattan(BlockPos p){return Math.abs(x-p.x)+Math.abs(y-p.y)+Math.abs(z-p.z);}
}
