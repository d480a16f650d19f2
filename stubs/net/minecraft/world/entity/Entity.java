// Stand-in for Minecraft's Entity, not the game: no physics; only the mod's calls and the host move it.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity{
 private final UUID uuid=UUID.randomUUID();
 private final ServerLevel level;
 private Vec3 position,deltaMovement=new Vec3(0,0,0);
 private boolean noGravity;
 public boolean onGround;
 public double fallDistance;
 public int remainingFireTicks;
 public Entity(ServerLevel level,double x,double y,double z){this.level=level;position=new Vec3(x,y,z);}
 public UUID getUUID(){return uuid;}
 public ServerLevel level(){return level;}
 public Vec3 position(){return position;}
 public double getX(){return position.x;}
 public double getY(){return position.y;}
 public double getZ(){return position.z;}
 public int getBlockX(){return blockPosition().getX();}
 public int getBlockZ(){return blockPosition().getZ();}
 public BlockPos blockPosition(){return BlockPos.containing(position);}
 // A 0.6 wide, 1.8 high box standing on the feet.
 public AABB getBoundingBox(){return new AABB(getX()-.3,getY(),getZ()-.3,getX()+.3,getY()+1.8,getZ()+.3);}
 public void teleportTo(double x,double y,double z){position=new Vec3(x,y,z);}
 public Vec3 getDeltaMovement(){return deltaMovement;}
 public void setDeltaMovement(double x,double y,double z){deltaMovement=new Vec3(x,y,z);}
 /**
  * Unlike the game's push, this sets no impulse flag and only adds to the motion.
  */
 public void push(double x,double y,double z){deltaMovement=deltaMovement.add(x,y,z);}
 public boolean onGround(){return onGround;}
 public boolean isNoGravity(){return noGravity;}
 public void setNoGravity(boolean noGravity){this.noGravity=noGravity;}
 public void clearFire(){remainingFireTicks=0;}
}
