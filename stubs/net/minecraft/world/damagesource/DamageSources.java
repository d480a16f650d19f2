// Stand-in for Minecraft's DamageSources, not the game.
package net.minecraft.world.damagesource;

import net.minecraft.server.level.ServerPlayer;

public final class DamageSources{
 public DamageSource playerAttack(ServerPlayer player){return new DamageSource(player);}
}
