/*
 * Implements a set of nine air abilities plus a per-tick loop that keeps ongoing effects running.
 * Each ability is registered into the core registry, and every activation goes through run(),
 * which switches on the ability slot. Toggled states (spout, scooter, meditation, spirit
 * projection) and queued effects (delayed chain explosions, travelling swipe projectiles) live in
 * static maps and lists keyed by player UUID. The server tick handler reads that state every tick:
 * it charges chi, moves projectiles, fires due explosions and ends states whose conditions fail.
 * State set in run() only takes effect once a later tick processes it.
 */
package com.zallelin.air;

import static com.zallelin.core.api.Activation.*;

import com.zallelin.core.ZalleLinCore;
import com.zallelin.core.api.Activation;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.SimpleAbility;
import com.zallelin.core.model.BendingUser;
import com.zallelin.core.model.SourceSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FractalAirBending implements ModInitializer{
 /**
  * Spout state: presence in SPOUT_ACTIVE marks an active spout, and SPOUT_FLY_SPEEDS keeps the
  * flying speed the player had before the spout so stopAirSpout can restore it.
  */
 private static final Map<UUID,Boolean> SPOUT_ACTIVE = new HashMap<>();
 private static final Map<UUID,Float> SPOUT_FLY_SPEEDS=new HashMap<>();
 private static final Map<UUID,Integer> SPOUT_TARGET_HEIGHT=new HashMap<>();
 /**
  * Scooter on/off per player; the tick loop reads this each tick to drive rideScooter.
  */
 private static final Map<UUID,Boolean> SCOOTER_ACTIVE = new HashMap<>();
 /**
  * Server tick at which meditation finished; while present, it opens the window for spirit
  * projection and shows portal particles.
  */
 private static final Map<UUID,Long> MEDITATION_COMPLETED_AT = new HashMap<>();

 /**
  * Spirit projection state; these five maps are filled together in startSpirit and cleared
  * together in endSpirit.
  */
 private static final Map<UUID,Boolean> SPIRIT_ACTIVE = new HashMap<>();
 private static final Map<UUID,Vec3> SPIRIT_BODY_POS = new HashMap<>();
 private static final Map<UUID,Integer> SPIRIT_TICKS_LEFT = new HashMap<>();
 private static final Map<UUID,GameType> SPIRIT_OLD_GAMEMODE = new HashMap<>();
 private static final Map<UUID,Float> SPIRIT_BODY_HEALTH = new HashMap<>();
 /**
  * Durations are in server ticks (20 per second), so 300 is 15 seconds and 100 is 5 seconds;
  * MAX_SPOUT_HEIGHT is in blocks above the surface found below the player.
  */
 private static final int SPIRIT_DURATION = 300;
 private static final int MEDITATION_WINDOW = 100;
 private static final int MAX_SPOUT_HEIGHT = 14;

 /**
  * Pending delayed explosions and live swipe projectiles, shared across all levels; each entry
  * records its level so the per-level tick only handles its own.
  */
 private static final List<ChainExplosion> CHAIN_EXPLOSIONS = new ArrayList<>();
 private static final List<SwipeProjectile> SWIPE_PROJECTILES = new ArrayList<>();

 /**
  * Registers the abilities into slots 1 to 9 by array index, so the four arrays must stay the same
  * length and in the same order. The registered chi costs are all 0 because each case in run()
  * spends its own chi.
  */
 @Override public void onInitialize(){
  String[] names={"Air Blast","Air Scooter","Offload","Swipe","Suffocate","Vortex","Meditate","Charge Burst","Air Spout"};
  String[] uses={"Click high knockback; tap shift selects external propulsion source.","Click while jumping to ride fast above terrain, water, and lava.","Grants Speed II while selected. Hold shift pushes entities/projectiles away within 8 blocks.","Click horizontal wind swipe for low damage.","Hold shift on an entity to drain air and suffocate.","Hold shift summons a 20-block cyclone.","Crouch unmoving 4 seconds for speed II and regeneration II. Jump + click within 5s to project your spirit for 15s.","Hold shift to charge, release to throw powerful air ball.","Click to toggle free flight up to 14 blocks above terrain, water, or lava."};
  float[] costs={0,0,0,0,0,0,0,0,0};
  // Java cannot create a generic array directly, so a raw Set array is created and the unchecked
  // warning is suppressed.
  @SuppressWarnings("unchecked")
  Set<Activation>[] actSets=new Set[]{Set.of(PUNCH,SHIFT_TAP),Set.of(PUNCH),Set.of(TICK,SHIFT_HOLD),Set.of(PUNCH),Set.of(SHIFT_HOLD),Set.of(SHIFT_HOLD),Set.of(SHIFT_HOLD,SHIFT_RELEASE,PUNCH),Set.of(SHIFT_HOLD,SHIFT_RELEASE),Set.of(PUNCH)};
  for(int i=0;i<names.length;i++) register(i+1,names[i],uses[i],costs[i],actSets[i]);
  ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
 }

 /**
  * Runs at the end of every server tick: queued explosions and projectiles for each level first,
  * then the per-player upkeep of spout, scooter, meditation and spirit.
  */
 private void onServerTick(MinecraftServer server){
  long currentTick=server.getTickCount();
  server.getAllLevels().forEach(level->{
   processChainExplosions(level,currentTick);
   updateSwipeProjectiles(level);

   level.getPlayers(p->true).forEach(p->{
    BendingUser user=ZalleLinCore.user(p);
    boolean isAirbender=user.element().equals("air");

    // A player who is no longer an airbender loses an active spout, scooter or spirit here, so
    // no-gravity flight or spectator mode does not outlast the element change.
    if(!isAirbender&&SPOUT_ACTIVE.containsKey(p.getUUID())) stopAirSpout(p);
    if(!isAirbender&&SCOOTER_ACTIVE.getOrDefault(p.getUUID(),false)){SCOOTER_ACTIVE.put(p.getUUID(),false);p.setNoGravity(false);}
    if(!isAirbender&&SPIRIT_ACTIVE.getOrDefault(p.getUUID(),false)) endSpirit(p);

    if(isAirbender){
     // Airbenders never build up fall distance, so they take no fall damage. Speed amplifier 1 is
     // level II, and the 40-tick effect is refreshed every tick while bending is enabled.
     p.fallDistance=0;
     if(user.bendingEnabled()) p.addEffect(new MobEffectInstance(MobEffects.SPEED,40,1,false,false));

     // An active spout costs 0.35 chi per tick and ends when the player rises above the height
     // limit or runs out of chi. Otherwise flight is reasserted each tick so the spout speed and
     // no-gravity hold.
     if(SPOUT_ACTIVE.getOrDefault(p.getUUID(),false)){
      if(!isWithinSpoutHeight(p)){
       stopAirSpout(p);
       p.sendSystemMessage(Component.literal("Air spout ended: maximum height exceeded."));
      }else if(!ZalleLinCore.user(p).spendChi(0.35f)){
       stopAirSpout(p);
       p.sendSystemMessage(Component.literal("Air spout fizzled out."));
      }else{
       p.getAbilities().mayfly=true;
       p.getAbilities().flying=true;
       p.getAbilities().setFlyingSpeed(0.13f);
       p.setNoGravity(true);
       p.onUpdateAbilities();
       p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()-.5,p.getZ(),4,.4,.8,.4,0.05);
      }
     }

     // Scooter upkeep is also 0.35 chi per tick. When chi runs out, gravity is restored here
     // because rideScooter turns it off every tick.
     if(SCOOTER_ACTIVE.getOrDefault(p.getUUID(),false)){
      if(!ZalleLinCore.user(p).spendChi(0.35f)){
       SCOOTER_ACTIVE.put(p.getUUID(),false);
       p.setNoGravity(false);
       p.sendSystemMessage(Component.literal("Air scooter fizzled out."));
      }else{
       rideScooter(p,p.getLookAngle());
      }
     }

     // Meditation expires once more than MEDITATION_WINDOW ticks have passed. For example,
     // finishing at tick 1000 keeps the marker through tick 1100 and drops it at tick 1101.
     Long medTick=MEDITATION_COMPLETED_AT.get(p.getUUID());
     if(medTick!=null&&currentTick-medTick>MEDITATION_WINDOW) MEDITATION_COMPLETED_AT.remove(p.getUUID());
     if(MEDITATION_COMPLETED_AT.containsKey(p.getUUID())){
      Vec3 pos=p.position();
      level.sendParticles(ParticleTypes.PORTAL,pos.x,pos.y+1.5,pos.z,3,.5,.5,.5,0.02);
     }

     if(SPIRIT_ACTIVE.getOrDefault(p.getUUID(),false)){
      tickSpirit(p,level);
     }
    }
   });
  });
 }

 /**
  * True only while a meditation marker exists, meaning between finishing meditation and the
  * marker's expiry or use.
  */
 public static boolean isMeditating(UUID uuid){
  return MEDITATION_COMPLETED_AT.containsKey(uuid);
 }

 public static boolean isSpiritActive(UUID uuid){
  return SPIRIT_ACTIVE.getOrDefault(uuid,false);
 }

 /**
  * Wraps each slot in an anonymous SimpleAbility whose execute forwards to run(), so every slot
  * shares the one dispatcher.
  */
 private void register(int slot,String name,String usage,float chiCost,Set<Activation>activations){ZalleLinCore.registry().register(new SimpleAbility("air",slot,name,usage,activations,chiCost){public void execute(BendingContext ctx){FractalAirBending.this.run(ctx);}});}

 /**
  * Dispatches an activation by slot. While the spirit is projected, only slot 7 is allowed, which
  * is what lets a punch on slot 7 end the projection. The default centre for area effects is 6
  * blocks along the look direction.
  */
 private void run(BendingContext c){
  var p=c.player();
  if(SPIRIT_ACTIVE.getOrDefault(p.getUUID(),false)&&c.ability().slot()!=7){
   c.cancel();
   return;
  }
  var dir=p.getLookAngle();
  var center=p.position().add(dir.scale(6));
  switch(c.ability().slot()){
   case 1->{
    p.clearFire();
    // Shift-tap marks a propulsion source at the block hit within 25 blocks, or at the player's
    // own block on a miss, stamped with the current tick.
    if(c.activation()==SHIFT_TAP){
     var hit=p.pick(25,0,false);BlockPos sp=hit.getType()!=HitResult.Type.MISS?BlockPos.containing(hit.getLocation()):p.blockPosition();
     c.user().source("air",sp,p.level().getServer().getTickCount());p.sendSystemMessage(Component.literal("Air source selected."));
    }else if(c.activation()==PUNCH){
     if(!c.user().spendChi(7)){c.cancel();return;}
     SourceSelection sel=c.user().source("air");
     // If the source is within Manhattan distance 2, the punch launches the player instead of
     // pushing others. A downward look is flattened first, and the vertical speed is at least 0.5.
     // For example, look (0,-0.6,0.8) flattens to (0,0,1), giving velocity (0,0.5,1.5). The source
     // is then consumed.
     if(sel!=null&&sel.pos().distManhattan(p.blockPosition())<=2){
      var v=p.getLookAngle();if(v.y<0)v=new Vec3(v.x,0,v.z).normalize();
      p.setDeltaMovement(v.x*1.5,Math.max(v.y*1.5,0.5),v.z*1.5);p.syncVelocity=true;p.fallDistance=0;
      p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()-0.5,p.getZ(),20,0.8,0.3,0.8,0.1);
      c.user().clearSource("air");
     }else push(p,center,5,0,dir.scale(1.5));
    }
   }
   case 2->{
    // Toggles the scooter. Turning it on stops a running spout so the two flight modes never
    // overlap. Turning it off restores gravity; turning it on leaves gravity to the next tick of
    // rideScooter.
    if(c.activation()==PUNCH){boolean on=SCOOTER_ACTIVE.getOrDefault(p.getUUID(),false);if(!on&&SPOUT_ACTIVE.getOrDefault(p.getUUID(),false))stopAirSpout(p);SCOOTER_ACTIVE.put(p.getUUID(),!on);if(on)p.setNoGravity(false);p.sendSystemMessage(Component.literal(on?"Air scooter off.":"Air scooter on."));}
   }
   case 3->{
    if(c.activation()==TICK){p.addEffect(new MobEffectInstance(MobEffects.SPEED,40,1,false,false));}
    // Each held tick costs 0.65 chi, pushes every entity within 8 blocks on each axis away from
    // the player, and turns every lava block in the 17×17×17 cube around the player into
    // cobblestone. blockChanged sends each change to clients.
    if(c.activation()==SHIFT_HOLD){
     if(!c.user().spendChi(0.65f)){c.cancel();return;}
     p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY(),p.getZ(),15,1.5,1.5,1.5,0.1);
     p.level().getEntities(p,AABB.ofSize(p.position(),16,16,16),e->true).forEach(e->away(p,e,1.2));
     var sl=p.level();var bp=p.blockPosition();
     for(int x=-8;x<=8;x++)for(int y=-8;y<=8;y++)for(int z=-8;z<=8;z++){var ch=bp.offset(x,y,z);var bs=sl.getBlockState(ch);if(bs.is(Blocks.LAVA)){sl.getChunkAt(ch).setBlockState(ch,Blocks.COBBLESTONE.defaultBlockState(),3);sl.getChunkSource().blockChanged(ch);sl.sendParticles(ParticleTypes.CLOUD,ch.getX()+.5,ch.getY()+.5,ch.getZ()+.5,3,.3,.3,.3,0.02);}}
    }
   }
   case 4->{
    if(c.activation()==PUNCH){
     if(!c.user().spendChi(10)){c.cancel();return;}
     // The swipe starts 0.8 blocks in front of the eyes and moves 1.5 blocks per tick. With life
     // 40 it advances at most 39 times (about 58 blocks) before it expires in
     // updateSwipeProjectiles.
     var orig=p.getEyePosition().add(dir.scale(0.8));
     float dmgScale=ZalleLinCore.damageScale(p);
     SWIPE_PROJECTILES.add(new SwipeProjectile(p.getUUID(),p.level(),orig,dir.normalize().scale(1.5),5f*dmgScale,40));
     p.level().sendParticles(ParticleTypes.CLOUD,orig.x,orig.y,orig.z,10,0.3,0.3,0.3,0.05);
    }
   }
   case 5->{
    // Suffocate runs only while shift is held and costs 0.75 chi per held tick. Damage lands only
    // on every 20th held tick, once per second, when living entities in a 4-block box around the
    // point 6 ahead lose all air and take 2 × damage scale.
    if(c.activation()!=SHIFT_HOLD){c.cancel();return;}
    if(!c.user().spendChi(0.75f)){c.cancel();return;}
    if(c.heldTicks()%20==0){
     float dmgScale=ZalleLinCore.damageScale(p);
     p.level().getEntities(EntityTypeTest.forClass(LivingEntity.class),AABB.ofSize(center,4,4,4),e->e!=p).forEach(e->{e.setAirSupply(0);e.hurt(p.level().damageSources().playerAttack(p),2f*dmgScale);});
    }
    p.push(0,1.5,0);
   }
   case 6->{
    if(c.activation()!=SHIFT_HOLD){c.cancel();return;}
    if(!c.user().spendChi(0.4f)){c.cancel();return;}
    float rngScale=ZalleLinCore.rangeScale(p);
    p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()+1,p.getZ(),40,6,10,6,0.2);
    p.level().getEntities(p,AABB.ofSize(p.position(),24,40,24),e->true).forEach(e->e.push(0,1.2,0));
    // The cyclone holds the caster about 6 × range scale above the highest surface block in its
    // column, with a 0.5-block dead band. For example, with ground 64 and scale 1 the target is
    // 70: at Y 68 the caster rises at 0.5, at Y 71 it sinks at 0.3, and between 69.5 and 70.5 it
    // holds.
    double groundY=p.level().getHeight(Heightmap.Types.WORLD_SURFACE,p.getBlockX(),p.getBlockZ());
    double targetY=groundY+6.0f*rngScale;
    double currentY=p.getY();
    if(currentY<targetY-0.5){
     p.setDeltaMovement(p.getDeltaMovement().x,0.5,p.getDeltaMovement().z);p.syncVelocity=true;p.fallDistance=0;
    }else if(currentY>targetY+0.5){
     p.setDeltaMovement(p.getDeltaMovement().x,-0.3,p.getDeltaMovement().z);p.syncVelocity=true;
    }else{
     p.setDeltaMovement(p.getDeltaMovement().x,0,p.getDeltaMovement().z);p.syncVelocity=true;
    }
   }
   case 7->{
    // Meditation: a fresh hold (held tick 0) clears any old marker. At 80 ticks (4 seconds) the
    // marker is stamped and 22 chi is granted. The containsKey check makes the chi grant happen
    // once per hold.
    if(c.activation()==SHIFT_HOLD){
     if(c.heldTicks()==0)MEDITATION_COMPLETED_AT.remove(p.getUUID());
     if(c.heldTicks()>=80&&!MEDITATION_COMPLETED_AT.containsKey(p.getUUID())){
      long tick=p.level().getServer()!=null?p.level().getServer().getTickCount():0;
      MEDITATION_COMPLETED_AT.put(p.getUUID(),tick);
      c.user().regenerateChi(22);
      p.sendSystemMessage(Component.literal("Meditation complete. +22 chi."));
     }
    }
    // Releasing after 80 or more ticks re-stamps the window from the release tick and grants
    // healing, food and Speed II / Regeneration II for 10 seconds. An early release cancels the
    // meditation.
    if(c.activation()==SHIFT_RELEASE){
     if(c.heldTicks()>=80){
      long tick=p.level().getServer()!=null?p.level().getServer().getTickCount():0;
      MEDITATION_COMPLETED_AT.put(p.getUUID(),tick);
      p.heal(4.0f);
      p.getFoodData().eat(8,0.8f);
      p.addEffect(new MobEffectInstance(MobEffects.SPEED,200,1));
      p.addEffect(new MobEffectInstance(MobEffects.REGENERATION,200,1));
     }else{
      MEDITATION_COMPLETED_AT.remove(p.getUUID());
     }
    }
    // Punch ends an active projection. Otherwise it starts one only if the player is airborne and
    // meditation finished no more than 100 ticks ago. Every other case cancels the activation.
    if(c.activation()==PUNCH){
     if(SPIRIT_ACTIVE.getOrDefault(p.getUUID(),false)){
      endSpirit(p);
     }else{
      if(p.onGround()){
       c.cancel();
      }else{
       Long medTick=MEDITATION_COMPLETED_AT.get(p.getUUID());
       long currentTick=p.level().getServer()!=null?p.level().getServer().getTickCount():0;
       if(medTick!=null&&currentTick-medTick<=MEDITATION_WINDOW){
        startSpirit(p);
       }else{
        c.cancel();
       }
      }
     }
    }
   }
   case 8->{
    // Each held tick costs 0.4 chi. The visuals escalate with hold time: a private cloud at 5
    // ticks, two opposite swirls from 10, poofs from 30, a ground ring from 40, and sparkles once
    // 200 ticks mark the top tier.
    if(c.activation()==SHIFT_HOLD){
     if(!c.user().spendChi(0.4f)){c.cancel();return;}
     if(c.heldTicks()>=5&&c.heldTicks()%5==0)particle(p);
     if(c.heldTicks()>=10&&c.heldTicks()%4==0){
      double angle=c.heldTicks()*0.3;
      double r=1.5+Math.sin(c.heldTicks()*0.1)*0.3;
      Vec3 swirl=p.position().add(Math.cos(angle)*r,0.5+Math.sin(c.heldTicks()*0.15)*0.5,Math.sin(angle)*r);
      p.level().sendParticles(ParticleTypes.CLOUD,swirl.x,swirl.y,swirl.z,5,0.1,0.1,0.1,0.02);
      Vec3 swirl2=p.position().add(Math.cos(angle+Math.PI)*r,0.5+Math.sin(c.heldTicks()*0.15+1.0)*0.5,Math.sin(angle+Math.PI)*r);
      p.level().sendParticles(ParticleTypes.CLOUD,swirl2.x,swirl2.y,swirl2.z,5,0.1,0.1,0.1,0.02);
     }
     if(c.heldTicks()>=30&&c.heldTicks()%6==0){
      p.level().sendParticles(ParticleTypes.POOF,p.getX(),p.getY()+0.5,p.getZ(),8,1.2,0.8,1.2,0.05);
     }
     if(c.heldTicks()>=40&&c.heldTicks()%8==0){
      p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()+0.1,p.getZ(),12,2,0.1,2,0.08);
     }
     if(c.heldTicks()>=200&&c.heldTicks()%3==0){
      p.level().sendParticles(ParticleTypes.END_ROD,p.getX(),p.getY()+1,p.getZ(),8,0.8,1,0.8,0.03);
      p.level().sendParticles(ParticleTypes.HAPPY_VILLAGER,p.getX(),p.getY()+0.8,p.getZ(),4,1,0.8,1,0.05);
     }
    }
    if(c.activation()==SHIFT_RELEASE){
     // Release picks one of three tiers by hold time: 200+ ticks queues a chain of three
     // explosions, 120+ ticks sets off one immediate explosion at the look target, and shorter
     // holds do a scaled push.
     double chargeTime=c.heldTicks()/20.0;
     if(c.heldTicks()>=200){
      Vec3 target=p.getEyePosition().add(dir.scale(12));
      var hit=p.pick(25,0,false);
      if(hit.getType()!=HitResult.Type.MISS)target=hit.getLocation();
      p.level().sendParticles(ParticleTypes.POOF,p.getX(),p.getY()+0.5,p.getZ(),40,2,0.5,2,0.15);
      p.level().sendParticles(ParticleTypes.END_ROD,p.getX(),p.getY()+1,p.getZ(),20,1.5,1,1.5,0.05);
      // The explosions sit 0, 2 and 4 blocks beyond the target along the look direction and go off
      // 0, 10 and 20 ticks from now, via processChainExplosions.
      for(int i=0;i<3;i++){
       Vec3 explPos=target.add(dir.scale(i*2.0));
       int delay=i*10;
       CHAIN_EXPLOSIONS.add(new ChainExplosion(p.getUUID(),p.level(),explPos,8f*ZalleLinCore.damageScale(p),4.0*ZalleLinCore.rangeScale(p),p.level().getServer().getTickCount()+delay));
      }
     }else if(c.heldTicks()>=120){
      Vec3 target=p.getEyePosition().add(dir.scale(10));
      var hit=p.pick(20,0,false);
      if(hit.getType()!=HitResult.Type.MISS)target=hit.getLocation();
      p.level().sendParticles(ParticleTypes.POOF,p.getX(),p.getY()+0.5,p.getZ(),30,2,0.5,2,0.15);
      p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()+0.3,p.getZ(),40,3,0.3,3,0.2);
      doExplosion(p,target,12f*ZalleLinCore.damageScale(p),3.5*ZalleLinCore.rangeScale(p));
     }else{
      // The short tier grows with charge seconds. For example, 60 ticks gives 3 s, so radius 7.5,
      // damage 9 and velocity 1.7. These are capped at 10, 15 and 2.5, and push then applies the
      // player's range, damage and push scales on top.
      double radius=3.0+chargeTime*1.5;
      double damage=3.0+chargeTime*2.0;
      double velocity=0.8+chargeTime*0.3;
      p.level().sendParticles(ParticleTypes.POOF,p.getX(),p.getY()+0.5,p.getZ(),30,2,0.5,2,0.15);
      p.level().sendParticles(ParticleTypes.CLOUD,p.getX(),p.getY()+0.3,p.getZ(),40,3,0.3,3,0.2);
      p.level().sendParticles(ParticleTypes.SWEEP_ATTACK,p.getX(),p.getY()+0.2,p.getZ(),10,2.5,0.1,2.5,0.0);
      push(p,center,Math.min(radius,10.0),Math.min(damage,15.0),dir.scale(Math.min(velocity,2.5)));
     }
    }
   }
   case 9->{
    // Toggles the spout. Starting it needs a surface within MAX_SPOUT_HEIGHT below and removes any
    // scooter state. putIfAbsent keeps the pre-spout flying speed even if an entry is already
    // stored. The initial upward speed is at least 0.35 so the player lifts off at once.
    if(c.activation()==PUNCH){
     boolean active=SPOUT_ACTIVE.getOrDefault(p.getUUID(),false);
     if(!active){
      if(!isWithinSpoutHeight(p)){
       c.cancel();
       p.sendSystemMessage(Component.literal("Air spout requires a surface within "+MAX_SPOUT_HEIGHT+" blocks below you."));
       return;
      }
      SPOUT_ACTIVE.put(p.getUUID(),true);
      SCOOTER_ACTIVE.remove(p.getUUID());
      SPOUT_FLY_SPEEDS.putIfAbsent(p.getUUID(),p.getAbilities().getFlyingSpeed());
      p.getAbilities().mayfly=true;
      p.getAbilities().flying=true;
      p.getAbilities().setFlyingSpeed(0.13f);
      p.setNoGravity(true);
      Vec3 v=p.getDeltaMovement();
      p.setDeltaMovement(v.x,Math.max(0.35,v.y),v.z);
      p.syncVelocity=true;
      p.fallDistance=0;
      p.onUpdateAbilities();
      p.sendSystemMessage(Component.literal("Air spout activated."));
     }else{
      stopAirSpout(p);
      p.sendSystemMessage(Component.literal("Air spout deactivated."));
     }
    }
   }
  }
 }

 /**
  * Ends the spout and restores normal movement. Flight permission is kept only for creative or
  * spectator players, and active flying only for spectators. onUpdateAbilities sends the change to
  * the client.
  */
 private void stopAirSpout(ServerPlayer p){
  SPOUT_ACTIVE.remove(p.getUUID());
  p.setNoGravity(false);
  Float previousSpeed=SPOUT_FLY_SPEEDS.remove(p.getUUID());
  if(previousSpeed!=null)p.getAbilities().setFlyingSpeed(previousSpeed);
  p.getAbilities().mayfly=p.isCreative()||p.isSpectator();
  p.getAbilities().flying=p.isSpectator();
  p.onUpdateAbilities();
 }

 /**
  * Fails when no surface exists below. Otherwise the limit is inclusive: with a surface at 64.0 a
  * player at Y 78.0 passes and one at 78.1 fails.
  */
 private boolean isWithinSpoutHeight(ServerPlayer player){
  double surfaceY=groundSurfaceBelow(player);
  return !Double.isNaN(surfaceY)&&player.getY()<=surfaceY+MAX_SPOUT_HEIGHT;
 }

 /**
  * Scans straight down from the block just below the feet to the world's minimum Y and returns the
  * first flight surface, or NaN if there is none. The 0.01 offset makes a player standing exactly
  * on a block top at Y 64.0 start at block 63, the block they stand on.
  */
 private double groundSurfaceBelow(ServerPlayer player){
  ServerLevel level=player.level();
  int x=player.getBlockX();
  int z=player.getBlockZ();
  int startY=(int)Math.floor(player.getY()-0.01);
  int minY=level.getMinY();
  for(int y=startY;y>=minY;y--){
   BlockPos pos=new BlockPos(x,y,z);
   double surfaceY=flightSurfaceTop(level,pos);
   if(!Double.isNaN(surfaceY))return surfaceY;
  }
  return Double.NaN;
 }

 /**
  * Area push used by Air Blast and the short Charge Burst. Radius, damage and velocity are each
  * multiplied by the player's matching scale. Living targets are extinguished, damage applies only
  * when positive, and every non-caster entity in the box gets the same velocity.
  */
 private void push(ServerPlayer p,Vec3 c,double r,double dmg,Vec3 v){
  float dmgScale=ZalleLinCore.damageScale(p);
  float rngScale=ZalleLinCore.rangeScale(p);
  float pushScale=ZalleLinCore.pushScale(p);
  double scaledRadius=r*rngScale;
  double scaledDamage=dmg*dmgScale;
  Vec3 scaledVelocity=v.scale(pushScale);
  p.level().sendParticles(ParticleTypes.CLOUD,c.x,c.y,c.z,(int)(scaledRadius*6),scaledRadius,scaledRadius,scaledRadius,0.15);
  // The box side is twice the radius, so it reaches the radius in each direction.
  p.level().getEntities(p,AABB.ofSize(c,scaledRadius*2,scaledRadius*2,scaledRadius*2),e->true)
   .forEach(e->{
    if(e instanceof LivingEntity le){le.clearFire();if(scaledDamage>0)le.hurt(p.level().damageSources().playerAttack(p),(float)scaledDamage);}
    e.push(scaledVelocity.x,scaledVelocity.y,scaledVelocity.z);
   });
 }

 /**
  * Moves the scooter rider one tick: a fixed horizontal speed of 0.85 along the look direction,
  * and a vertical speed that steers toward 2.5 blocks above the first surface within 6 blocks
  * below. The length check avoids normalising a zero vector when looking straight up or down.
  */
 private void rideScooter(ServerPlayer p,Vec3 dir){
  ServerLevel level=p.level();
  Vec3 horizontal=new Vec3(dir.x,0,dir.z);
  if(horizontal.lengthSqr()>0.0001) horizontal=horizontal.normalize();
  Vec3 motion=horizontal.scale(0.85);
  double yVel;double groundTop=groundTopBelow(level,p.blockPosition(),6);
  // For example, with ground top 64 and the rider at 65, yDiff is 1.5: a level look gives 0.225,
  // and a look with y 0.5 gives 0.3+0.15=0.45, within the 0.6 cap. With no ground in range, the
  // rider climbs at 0.3 when looking up and otherwise sinks slowly at 0.1.
  if(!Double.isNaN(groundTop)){
   double targetY=groundTop+2.5;
   double yDiff=targetY-p.getY();
   if(dir.y>0.1){
    yVel=Math.max(-0.3,Math.min(0.6,yDiff*0.2+dir.y*0.3));
   }else if(dir.y<-0.1){
    yVel=Math.max(-0.5,Math.min(0.3,yDiff*0.2+dir.y*0.3));
   }else{
    yVel=Math.max(-0.3,Math.min(0.4,yDiff*0.15));
   }
  }else{
   yVel=dir.y>0.1?0.3:-0.1;
  }
  p.setDeltaMovement(motion.x,yVel,motion.z);
  p.syncVelocity=true;
  p.fallDistance=0;
  p.setNoGravity(true);
  Vec3 ball=p.position();
  level.sendParticles(ParticleTypes.CLOUD,ball.x,ball.y+0.1,ball.z,10,0.35,0.2,0.35,0.02);
  level.sendParticles(ParticleTypes.POOF,ball.x,ball.y,ball.z,4,0.3,0.1,0.3,0.01);
 }

 /**
  * Same downward search as groundSurfaceBelow but limited to maxDepth blocks below base,
  * inclusive, so depth 6 checks 7 positions.
  */
 private double groundTopBelow(ServerLevel level,BlockPos base,int maxDepth){
  for(int dy=0;dy<=maxDepth;dy++){
   BlockPos pos=base.below(dy);
   double surfaceY=flightSurfaceTop(level,pos);
   if(!Double.isNaN(surfaceY))return surfaceY;
  }
  return Double.NaN;
 }

 // Top of the solid block or water/lava surface at pos, NaN if there is neither.
 private double flightSurfaceTop(ServerLevel level,BlockPos pos){
  BlockState state=level.getBlockState(pos);
  FluidState fluid=state.getFluidState();
  VoxelShape shape=state.getCollisionShape(level,pos);
  // An empty collision shape counts as no surface. When water or lava is present, the higher of
  // block top and fluid top wins.
  double top=shape.isEmpty()?Double.NaN:pos.getY()+shape.max(Direction.Axis.Y);
  if(fluid.is(FluidTags.WATER)||fluid.is(FluidTags.LAVA)){
   double fluidTop=pos.getY()+fluid.getHeight(level,pos);
   top=Double.isNaN(top)?fluidTop:Math.max(top,fluidTop);
  }
  return top;
 }

 /**
  * Pushes an entity directly away from the player horizontally, with a fixed upward lift of 0.2,
  * at strength s times the push scale.
  */
 private void away(ServerPlayer p,Entity e,double s){s*=ZalleLinCore.pushScale(p);var d=e.position().subtract(p.position());var v=d.normalize().scale(s);e.push(v.x,0.2,v.z);}

 /**
  * Sent only on the charging player's own connection, so other players do not see these clouds.
  */
 private void particle(ServerPlayer p){p.connection.send(new ClientboundLevelParticlesPacket(ParticleTypes.CLOUD,false,false,p.getX(),p.getY(),p.getZ(),0.5f,0.5f,0.5f,0.02f,20));}
 private void coolLava(ServerLevel level,BlockPos bp){BlockState bs=level.getBlockState(bp);if(bs.is(Blocks.LAVA)){int lvl=bs.getValue(BlockStateProperties.LEVEL);var cooled=lvl==0?Blocks.OBSIDIAN.defaultBlockState():Blocks.COBBLESTONE.defaultBlockState();level.getChunkAt(bp).setBlockState(bp,cooled,3);level.getChunkSource().blockChanged(bp);level.sendParticles(ParticleTypes.SMOKE,bp.getX()+0.5,bp.getY()+0.5,bp.getZ()+0.5,6,0.3,0.3,0.3,0.05);}}

 public static boolean isSpoutActive(UUID uuid){return SPOUT_ACTIVE.getOrDefault(uuid,false);}
 /**
  * Returns 0 for any player without an entry in SPOUT_TARGET_HEIGHT.
  */
 public static int getSpoutTargetHeight(UUID uuid){return SPOUT_TARGET_HEIGHT.getOrDefault(uuid,0);}

 /**
  * Saves the body's position, health and game mode before switching to spectator, so endSpirit can
  * undo the switch. Consuming the meditation marker means each meditation allows one projection.
  */
 private void startSpirit(ServerPlayer p){
  UUID id=p.getUUID();
  MEDITATION_COMPLETED_AT.remove(id);
  SPIRIT_ACTIVE.put(id,true);
  SPIRIT_BODY_POS.put(id,p.position());
  SPIRIT_BODY_HEALTH.put(id,p.getHealth());
  SPIRIT_TICKS_LEFT.put(id,SPIRIT_DURATION);
  SPIRIT_OLD_GAMEMODE.put(id,p.gameMode.getGameModeForPlayer());
  p.setGameMode(GameType.SPECTATOR);
  p.sendSystemMessage(Component.literal("Your spirit leaves your body."));
  Vec3 pos=p.position();
  p.level().sendParticles(ParticleTypes.PORTAL,pos.x,pos.y+1,pos.z,30,0.5,1.0,0.5,0.1);
 }

 /**
  * Counts down the projection and ends it when time runs out, when health falls below the saved
  * value, or when any monster is in the 2-block box around the body. Particles are drawn before
  * the checks, so the final tick still shows them.
  */
 private void tickSpirit(ServerPlayer p,ServerLevel level){
  UUID id=p.getUUID();
  int ticksLeft=SPIRIT_TICKS_LEFT.getOrDefault(id,0)-1;
  SPIRIT_TICKS_LEFT.put(id,ticksLeft);

  Vec3 pos=p.position();
  level.sendParticles(ParticleTypes.PORTAL,pos.x,pos.y+1,pos.z,2,0.3,0.5,0.3,0.02);

  Vec3 body=SPIRIT_BODY_POS.get(id);
  if(body!=null){
   level.sendParticles(ParticleTypes.CLOUD,body.x,body.y+0.5,body.z,1,0.2,0.3,0.2,0.01);
  }

  if(ticksLeft<=0){
   endSpirit(p);
   return;
  }

  float oldHealth=SPIRIT_BODY_HEALTH.getOrDefault(id,p.getHealth());
  if(p.getHealth()<oldHealth){
   endSpirit(p);
   return;
  }

  if(body!=null){
   AABB bodyBox=AABB.ofSize(body,2.0,2.0,2.0);
   boolean monsterNear=!level.getEntitiesOfClass(Monster.class,bodyBox,m->true).isEmpty();
   if(monsterNear){
    endSpirit(p);
    return;
   }
  }
 }

 /**
  * Restores the saved game mode before teleporting back to the body, then clears all spirit state.
  * Missing entries are skipped, so a second call only repeats the message and particles.
  */
 private void endSpirit(ServerPlayer p){
  UUID id=p.getUUID();
  GameType oldMode=SPIRIT_OLD_GAMEMODE.remove(id);
  if(oldMode!=null) p.setGameMode(oldMode);
  Vec3 body=SPIRIT_BODY_POS.remove(id);
  if(body!=null) p.teleportTo(body.x,body.y,body.z);
  SPIRIT_ACTIVE.remove(id);
  SPIRIT_TICKS_LEFT.remove(id);
  SPIRIT_BODY_HEALTH.remove(id);
  p.sendSystemMessage(Component.literal("Your spirit returns to your body."));
  Vec3 pos=p.position();
  p.level().sendParticles(ParticleTypes.PORTAL,pos.x,pos.y+1,pos.z,20,0.5,1.0,0.5,0.1);
 }

 /**
  * A queued explosion with values fixed at cast time. triggerTick is an absolute server tick
  * count.
  */
 private static class ChainExplosion{
  final UUID owner;
  final ServerLevel level;
  final Vec3 position;
  final float damage;
  final double radius;
  final long triggerTick;
  ChainExplosion(UUID owner,ServerLevel level,Vec3 position,float damage,double radius,long triggerTick){
   this.owner=owner;
   this.level=level;
   this.position=position;
   this.damage=damage;
   this.radius=radius;
   this.triggerTick=triggerTick;
  }
 }

 /**
  * Fires and removes each explosion in this level whose trigger tick has arrived. Entries from
  * other levels or not yet due are kept. An explosion whose owner is offline is dropped without
  * firing, because damage is credited to the owner.
  */
 private void processChainExplosions(ServerLevel level,long currentTick){
  CHAIN_EXPLOSIONS.removeIf(exp->{
   if(exp.level!=level)return false;
   if(currentTick<exp.triggerTick)return false;
   ServerPlayer owner=level.getServer().getPlayerList().getPlayer(exp.owner);
   if(owner==null)return true;
   doExplosion(owner,exp.position,exp.damage,exp.radius);
   return true;
  });
 }

 /**
  * Damages every living entity except the caster within radius (the box narrowed to a sphere by
  * distance). Each hit is knocked outward with a lift from 0.4 at the edge to 0.7 at the centre.
  * For example, radius 4 and distance 1 give 0.4+0.75×0.3=0.625.
  */
 private void doExplosion(ServerPlayer caster,Vec3 pos,float damage,double radius){
  ServerLevel level=caster.level();
  level.sendParticles(ParticleTypes.EXPLOSION,pos.x,pos.y,pos.z,8,0.5,0.5,0.5,0.0);
  level.sendParticles(ParticleTypes.POOF,pos.x,pos.y,pos.z,30,radius*0.5,radius*0.5,radius*0.5,0.1);
  level.sendParticles(ParticleTypes.CLOUD,pos.x,pos.y,pos.z,40,radius*0.7,radius*0.7,radius*0.7,0.15);
  level.sendParticles(ParticleTypes.SWEEP_ATTACK,pos.x,pos.y+0.2,pos.z,12,radius*0.6,0.1,radius*0.6,0.0);
  level.getEntities(EntityTypeTest.forClass(LivingEntity.class),AABB.ofSize(pos,radius*2,radius*2,radius*2),e->e!=caster)
   .forEach(e->{
    double dist=e.position().distanceTo(pos);
    if(dist<=radius){
     e.hurt(level.damageSources().playerAttack(caster),damage);
     Vec3 knock=e.position().subtract(pos).normalize();
     e.push(knock.x,0.4+(1.0-dist/radius)*0.3,knock.z);
    }
   });
 }

 /**
  * position and life change each tick; the other fields stay fixed for the projectile's lifetime.
  */
 private static class SwipeProjectile{
  final UUID owner;
  final ServerLevel level;
  Vec3 position;
  final Vec3 velocity;
  final float damage;
  int life;
  SwipeProjectile(UUID owner,ServerLevel level,Vec3 position,Vec3 velocity,float damage,int life){
   this.owner=owner;
   this.level=level;
   this.position=position;
   this.velocity=velocity;
   this.damage=damage;
   this.life=life;
  }
 }

 /**
  * Advances each projectile in this level. Life is decremented before moving, so life 1 expires
  * without moving. A block with a collision shape stops it with a burst. Otherwise only the first
  * living entity in a 1.5-block box is hit, excluding the owner while online. A projectile that
  * hits nothing leaves a trail and stays in the list.
  */
 private void updateSwipeProjectiles(ServerLevel level){
  SWIPE_PROJECTILES.removeIf(proj->{
   if(proj.level!=level)return false;
   if(--proj.life<=0)return true;
   proj.position=proj.position.add(proj.velocity);
   BlockPos pos=BlockPos.containing(proj.position);
   BlockState state=level.getBlockState(pos);
   if(!state.getCollisionShape(level,pos).isEmpty()){
    level.sendParticles(ParticleTypes.CLOUD,proj.position.x,proj.position.y,proj.position.z,15,0.4,0.4,0.4,0.1);
    return true;
   }
   ServerPlayer owner=level.getServer().getPlayerList().getPlayer(proj.owner);
   List<LivingEntity> hits=level.getEntities(EntityTypeTest.forClass(LivingEntity.class),AABB.ofSize(proj.position,1.5,1.5,1.5),e->owner==null||e!=owner);
   if(!hits.isEmpty()){
    LivingEntity hit=hits.getFirst();
    hit.hurt(level.damageSources().playerAttack(owner),proj.damage);
    hit.push(proj.velocity.x*0.8,0.3,proj.velocity.z*0.8);
    level.sendParticles(ParticleTypes.CLOUD,proj.position.x,proj.position.y,proj.position.z,20,0.5,0.5,0.5,0.15);
    level.sendParticles(ParticleTypes.SWEEP_ATTACK,proj.position.x,proj.position.y,proj.position.z,5,0.3,0.3,0.3,0.0);
    return true;
   }
   level.sendParticles(ParticleTypes.CLOUD,proj.position.x,proj.position.y,proj.position.z,6,0.2,0.2,0.2,0.03);
   return false;
  });
 }
}
