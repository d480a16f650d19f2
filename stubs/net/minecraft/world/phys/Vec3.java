// Stand-in for Minecraft's Vec3, not the game: plain vector math.
package net.minecraft.world.phys;

public class Vec3{
 public final double x,y,z;
 public Vec3(double x,double y,double z){this.x=x;this.y=y;this.z=z;}
 public Vec3 add(double dx,double dy,double dz){return new Vec3(x+dx,y+dy,z+dz);}
 public Vec3 add(Vec3 v){return add(v.x,v.y,v.z);}
 public Vec3 subtract(Vec3 v){return new Vec3(x-v.x,y-v.y,z-v.z);}
 public Vec3 scale(double s){return new Vec3(x*s,y*s,z*s);}
 public double lengthSqr(){return x*x+y*y+z*z;}
 public double distanceTo(Vec3 v){return subtract(v).length();}
 public double length(){return Math.sqrt(lengthSqr());}
 // A near-zero vector has no direction, so it normalizes to zero.
 public Vec3 normalize(){double l=length();return l<1e-4?new Vec3(0,0,0):scale(1/l);}
 /**
  * Rounds to two decimals; Minecraft prints full doubles.
  */
 @Override public String toString(){return String.format("(%.2f, %.2f, %.2f)",x,y,z);}
}
