/*
 * Carries one ability run: player, bending state, ability, trigger and the shift-held tick count
 * at dispatch, 0 when shift is up. Only cancelled changes: the ability sets it through cancel, and
 * the core reads it after execute, where a cancelled SHIFT_HOLD stops later holds and the release.
 */
package com.zallelin.core.api;

import com.zallelin.core.model.BendingUser;
import net.minecraft.server.level.ServerPlayer;

public final class BendingContext{
 private final ServerPlayer player;
 private final BendingUser user;
 private final SimpleAbility ability;
 private final Activation activation;
 private final int heldTicks;
 private boolean cancelled;
 public BendingContext(ServerPlayer player,BendingUser user,SimpleAbility ability,Activation activation,int heldTicks){
  this.player=player;this.user=user;this.ability=ability;this.activation=activation;this.heldTicks=heldTicks;
 }
 public ServerPlayer player(){return player;}
 public BendingUser user(){return user;}
 public SimpleAbility ability(){return ability;}
 public Activation activation(){return activation;}
 public int heldTicks(){return heldTicks;}
 public void cancel(){cancelled=true;}
 public boolean cancelled(){return cancelled;}
}
