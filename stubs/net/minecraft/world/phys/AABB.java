// Stand-in for Minecraft's AABB, not the game: an axis-aligned box.
package net.minecraft.world.phys;

public record AABB(double minX,double minY,double minZ,double maxX,double maxY,double maxZ){
 public static AABB ofSize(Vec3 c,double dx,double dy,double dz){return new AABB(c.x-dx/2,c.y-dy/2,c.z-dz/2,c.x+dx/2,c.y+dy/2,c.z+dz/2);}
 public boolean intersects(AABB b){return minX<b.maxX&&maxX>b.minX&&minY<b.maxY&&maxY>b.minY&&minZ<b.maxZ&&maxZ>b.minZ;}
}
