// Stand-in for Minecraft's LivingEntity, not the game: health, air and effects.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class LivingEntity extends Entity{
 private float health=20;
 public int airSupply=300;
 public final Map<MobEffects,MobEffectInstance> effects=new EnumMap<>(MobEffects.class);
 public LivingEntity(ServerLevel level,double x,double y,double z){super(level,x,y,z);}
 public float getHealth(){return health;}
 public void hurt(DamageSource source,float amount){health=Math.max(0,health-amount);}
 /**
  * Healing is capped at a fixed 20 in this stub, unlike Minecraft, which caps it at the entity's
  * max health.
  */
 public void heal(float amount){health=Math.min(20,health+amount);}
 public void addEffect(MobEffectInstance effect){effects.put(effect.effect(),effect);}
 public void setAirSupply(int air){airSupply=air;}
}
