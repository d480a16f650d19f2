// Stand-in for Minecraft's HitResult, not the game: where a look ray ended.
package net.minecraft.world.phys;

public class HitResult{
 /**
  * Lacks Minecraft's ENTITY hit type.
  */
 public enum Type{MISS,BLOCK}
 private final Type type;private final Vec3 location;
 public HitResult(Type type,Vec3 location){this.type=type;this.location=location;}
 public Type getType(){return type;}
 public Vec3 getLocation(){return location;}
}
