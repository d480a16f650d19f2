// Stand-in for Minecraft's DamageSource, not the game: who dealt the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity attacker){}
