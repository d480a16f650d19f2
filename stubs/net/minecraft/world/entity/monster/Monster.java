// Stand-in for Minecraft's Monster, not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class Monster extends LivingEntity{
 public Monster(ServerLevel level,double x,double y,double z){super(level,x,y,z);}
}
