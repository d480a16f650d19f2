/*
 * Routes player input to the ability registered for the player's element and selected hotbar slot,
 * keeping per-player state in static maps shared by every server in the process. After each server
 * tick it turns each player's shift key into SHIFT_TAP, SHIFT_HOLD and SHIFT_RELEASE, then fires
 * TICK; PUNCH arrives from outside through activate.
 */
package com.zallelin.core;

import static com.zallelin.core.api.Activation.*;

import com.zallelin.core.api.AbilityRegistry;
import com.zallelin.core.api.Activation;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.SimpleAbility;
import com.zallelin.core.model.BendingUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ZalleLinCore implements ModInitializer{
 private static final AbilityRegistry REGISTRY=new AbilityRegistry();
 private static final Map<UUID,BendingUser> USERS=new HashMap<>();
 // Ticks the shift key has been down, kept only while it is down.
 private static final Map<UUID,Integer> HELD=new HashMap<>();
 // Holds that an ability cancelled: no more SHIFT_HOLD or SHIFT_RELEASE until shift is pressed again.
 private static final Set<UUID> DROPPED=new HashSet<>();

 @Override public void onInitialize(){ServerTickEvents.END_SERVER_TICK.register(ZalleLinCore::onServerTick);}

 public static AbilityRegistry registry(){return REGISTRY;}
 public static BendingUser user(ServerPlayer p){return USERS.computeIfAbsent(p.getUUID(),id->new BendingUser());}
 // This core keeps no progression, so nothing is scaled.
 public static float damageScale(ServerPlayer p){return 1;}
 public static float rangeScale(ServerPlayer p){return 1;}
 public static float pushScale(ServerPlayer p){return 1;}

 public static void activate(ServerPlayer p,Activation activation){
  BendingUser user=user(p);
  if(!user.bendingEnabled())return;
  // Inventory slots count from 0 and ability slots from 1, so selected index 1 finds the ability
  // at slot 2.
  SimpleAbility ability=REGISTRY.get(user.element(),p.getInventory().getSelectedSlot()+1);
  // Chi is taken before execute runs, so an ability that cancels still keeps the cost.
  if(ability==null||!ability.activations().contains(activation)||!user.spendChi(ability.chiCost()))return;
  BendingContext ctx=new BendingContext(p,user,ability,activation,HELD.getOrDefault(p.getUUID(),0));
  ability.execute(ctx);
  if(ctx.cancelled()&&activation==SHIFT_HOLD)DROPPED.add(p.getUUID());
 }

 private static void onServerTick(MinecraftServer server){
  server.getAllLevels().forEach(level->level.getPlayers(p->true).forEach(p->{
   UUID id=p.getUUID();
   if(p.isShiftKeyDown()){
    // The count starts at 0 and grows only after the hold, so the press tick's SHIFT_HOLD sees 0
    // and the next tick's sees 1.
    if(!HELD.containsKey(id)){HELD.put(id,0);activate(p,SHIFT_TAP);}
    if(!DROPPED.contains(id))activate(p,SHIFT_HOLD);
    HELD.merge(id,1,Integer::sum);
   }else if(HELD.containsKey(id)){
    // remove both clears the drop mark and reports it, so a cancelled hold gets no release.
    if(!DROPPED.remove(id))activate(p,SHIFT_RELEASE);
    HELD.remove(id);
   }
   activate(p,TICK);
  }));
 }
}
