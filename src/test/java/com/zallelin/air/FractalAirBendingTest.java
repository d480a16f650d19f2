package com.zallelin.air;

import static com.zallelin.core.api.Activation.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zallelin.core.ZalleLinCore;
import com.zallelin.core.api.BendingContext;
import com.zallelin.core.api.SimpleAbility;
import com.zallelin.core.model.BendingUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class FractalAirBendingTest{
 // One server for the run: its loader starts the core and the mod from fabric.mod.json once per process.
 static final MinecraftServer SERVER=new MinecraftServer();
 /**
  * The server's single overworld, shared by every test.
  */
 static final ServerLevel LEVEL=SERVER.overworld();
 // A "probe" element whose slot 2 records what the core dispatches to it, at 1 chi each.
 static final List<String> LOG=new ArrayList<>();
 static{ZalleLinCore.registry().register(new SimpleAbility("probe",2,"Probe","",Set.of(PUNCH,SHIFT_TAP,SHIFT_HOLD,SHIFT_RELEASE),1){public void execute(BendingContext c){LOG.add(c.activation()+" "+c.heldTicks());}});}
 /**
  * Counts players made so far; each new one takes the next number for its name and x position.
  */
 static int players;

 // Each player stands on the ground 1000 blocks from the others, looking toward +z.
 static ServerPlayer player(String element,int slot){
  // The count rises before use, so the first player stands at x 1000.5 and the second at 2001,
  // with z 0.5 and feet at y 64 on top of the stone.
  var p=new ServerPlayer(LEVEL,"P"+players,1000.5*++players,64,0.5);
  p.onGround=true;LEVEL.addFreshEntity(p);
  ZalleLinCore.user(p).element(element);p.getInventory().setSelectedSlot(slot-1);
  return p;
 }
 static ServerPlayer airbender(int slot){return player("air",slot);}
 /**
  * The log is cleared first because LOG is shared by every test.
  */
 static ServerPlayer probe(){LOG.clear();return player("probe",2);}
 static BendingUser user(ServerPlayer p){return ZalleLinCore.user(p);}
 /**
  * ahead is along z, the way a player looks at yaw 0; a negative value puts the mob behind.
  */
 static Monster mob(ServerPlayer p,double ahead){var m=new Monster(LEVEL,p.getX(),64,p.getZ()+ahead);LEVEL.addFreshEntity(m);return m;}
 static void tick(int n){for(int i=0;i<n;i++)SERVER.tickServer();}
 static void punch(ServerPlayer p){ZalleLinCore.activate(p,PUNCH);}
 // Shift down for n ticks, then up for one.
 static void hold(ServerPlayer p,int n){p.setShiftKeyDown(true);tick(n);p.setShiftKeyDown(false);tick(1);}
 /**
  * The same steps the meditation test checks: 81 held ticks, leaving the ground, then a punch.
  */
 static void projectSpirit(ServerPlayer p){hold(p,81);p.onGround=false;punch(p);}
 static GameType mode(ServerPlayer p){return p.gameMode.getGameModeForPlayer();}

 @Test void airbendersTakeNoFallAndRunFastWhileBending(){
  var p=airbender(1);var off=airbender(1);
  user(off).bendingEnabled(false);p.fallDistance=5;
  tick(1);
  assertEquals(0,p.fallDistance);
  assertTrue(p.effects.containsKey(MobEffects.SPEED));
  assertFalse(off.effects.containsKey(MobEffects.SPEED));
 }

 @Test void airBlastPushesAheadAndLaunchesFromANearSource(){
  var p=airbender(1);var m=mob(p,6);
  punch(p);
  assertEquals(1.5,m.getDeltaMovement().z,1e-9);
  // 100 minus 93 shows one blast costs 7 chi.
  assertEquals(93,user(p).chi(),1e-4);
  // Pitch 90 looks straight down; after this one-tick shift the next punch lifts the caster by
  // 0.5, and a third punch, per its message, finds the source used up.
  p.xRot=90;hold(p,1);
  punch(p);
  assertEquals(0.5,p.getDeltaMovement().y,1e-9);
  p.setDeltaMovement(0,0,0);punch(p);
  assertEquals(0,p.getDeltaMovement().y,"the source was used up");
 }

 @Test void airScooterRidesUntilTurnedOffOrOutOfChi(){
  var p=airbender(2);
  punch(p);tick(1);
  assertTrue(p.isNoGravity());
  assertEquals(0.85,p.getDeltaMovement().z,1e-9);
  punch(p);
  assertFalse(p.isNoGravity());
  // The scooter is started again, then all chi is spent, so the next tick ends the ride.
  punch(p);user(p).spendChi(user(p).chi());tick(1);
  assertFalse(p.isNoGravity());
  user(p).regenerateChi(100);punch(p);tick(1);user(p).element("water");tick(1);
  assertFalse(p.isNoGravity(),"no longer an airbender");
 }

 @Test void offloadCoolsLavaAndPushesAway(){
  // The lava sits 3 blocks off along both x and z, and the mob 2 blocks ahead.
  var p=airbender(3);var m=mob(p,2);var lava=p.blockPosition().offset(3,0,3);
  LEVEL.getChunkAt(lava).setBlockState(lava,Blocks.LAVA.defaultBlockState(),3);
  hold(p,1);
  assertTrue(LEVEL.getBlockState(lava).is(Blocks.COBBLESTONE));
  assertEquals(1.2,m.getDeltaMovement().z,1e-9);
 }

 @Test void swipeHurtsTheFirstMonsterAheadUnlessABlockStopsIt(){
  var p=airbender(4);var m=mob(p,8);
  var q=airbender(4);var n=mob(q,8);var wall=q.blockPosition().offset(0,1,4);
  LEVEL.getChunkAt(wall).setBlockState(wall,Blocks.STONE.defaultBlockState(),3);
  // Ten ticks pass before health is read: 20 down to 15 is 5 damage on the open path and none past
  // the wall.
  punch(p);punch(q);tick(10);
  assertEquals(15,m.getHealth());
  assertEquals(20,n.getHealth());
 }

 @Test void suffocateDrainsAirAndHurtsOnceASecond(){
  var p=airbender(5);var m=mob(p,6);
  // Shift stays down across the checks: 2 health is lost on the first held tick and again 20 ticks
  // later, 18 then 16.
  p.setShiftKeyDown(true);tick(1);
  assertEquals(0,m.airSupply);
  assertEquals(18,m.getHealth());
  tick(19);
  assertEquals(18,m.getHealth());
  tick(1);
  assertEquals(16,m.getHealth());
  // Shift goes up without a tick, so this player's release is handled on the next server tick of
  // the run.
  p.setShiftKeyDown(false);
 }

 @Test void vortexHoldsTheCasterAboveTheSurfaceAndLiftsOthers(){
  var p=airbender(6);var m=mob(p,3);
  p.setShiftKeyDown(true);tick(1);
  assertEquals(0.5,p.getDeltaMovement().y);
  assertEquals(1.2,m.getDeltaMovement().y,1e-9);
  // At y 75 the caster is 11 above the surface at 64 and gets -0.3, against 0.5 up at ground
  // level.
  p.teleportTo(p.getX(),75,p.getZ());tick(1);
  assertEquals(-0.3,p.getDeltaMovement().y);
  p.setShiftKeyDown(false);
 }

 @Test void meditationRestoresAndLetsTheSpiritOutAndBack(){
  var p=airbender(7);
  user(p).spendChi(50);p.hurt(null,10);
  // With 50 chi spent, 81 held ticks bring chi from 50 to 72, and health reads 14 once shift is
  // up.
  p.setShiftKeyDown(true);tick(81);
  assertEquals(72,user(p).chi(),1e-4);
  p.setShiftKeyDown(false);tick(1);
  assertEquals(14,p.getHealth());
  assertTrue(p.effects.containsKey(MobEffects.REGENERATION));
  punch(p);
  assertEquals(GameType.SURVIVAL,mode(p),"the spirit leaves only from the air");
  p.onGround=false;punch(p);
  assertEquals(GameType.SPECTATOR,mode(p));
  punch(p);
  assertEquals(GameType.SURVIVAL,mode(p));
 }

 @Test void theSpiritReturnsAfterItsTimeOrWhenAMonsterNearsTheBodyOrAirIsLeft(){
  var p=airbender(7);var q=airbender(7);var r=airbender(7);
  // The spirit is still out 299 ticks after the punch and back on the 300th.
  projectSpirit(p);tick(299);
  assertEquals(GameType.SPECTATOR,mode(p));
  tick(1);
  assertEquals(GameType.SURVIVAL,mode(p));
  // A mob half a block from the body sends q back on the next tick.
  projectSpirit(q);mob(q,0.5);tick(1);
  assertEquals(GameType.SURVIVAL,mode(q));
  projectSpirit(r);user(r).element("water");tick(1);
  assertEquals(GameType.SURVIVAL,mode(r),"no longer an airbender");
 }

 @Test void chargeBurstGrowsWithTheCharge(){
  var p=airbender(8);var m=mob(p,6);var behind=mob(p,-6.5);
  // After 60 ticks of charge the mob 6 ahead drops from 20 to 11, while the one 6.5 behind is
  // untouched.
  hold(p,60);
  assertEquals(11,m.getHealth());
  assertTrue(m.getDeltaMovement().z>0);
  assertEquals(20,behind.getHealth(),"behind the caster, out of the radius");
  assertEquals(0,behind.getDeltaMovement().z);
  var q=airbender(8);var n=mob(q,10);
  // 120 ticks of charge reach a mob 10 ahead for 12 damage, 20 down to 8.
  hold(q,120);
  assertEquals(8,n.getHealth());
  var r=airbender(8);var o=mob(r,16);
  // After 200 ticks the mob 16 ahead takes nothing at first, then 8 at each of the next two
  // ten-tick marks: 20, 12, 4.
  hold(r,200);
  assertEquals(20,o.getHealth(),"the first blast lands short of it");
  tick(10);
  assertEquals(12,o.getHealth());
  tick(10);
  assertEquals(4,o.getHealth());
 }

 @Test void airSpoutFliesOnlyWithinItsHeightAndForAirbenders(){
  var p=airbender(9);var a=p.getAbilities();
  punch(p);tick(1);
  assertTrue(a.mayfly&&a.flying&&p.isNoGravity());
  assertEquals(0.13f,a.getFlyingSpeed());
  punch(p);
  assertFalse(a.mayfly||a.flying||p.isNoGravity());
  assertEquals(0.05f,a.getFlyingSpeed());
  // At y 79 the player is 15 above the surface at 64, one past the 14 in the message.
  punch(p);p.teleportTo(p.getX(),79,p.getZ());tick(1);
  assertFalse(a.flying,"more than 14 above the surface");
  // y -70 lies under the level's lowest y, -64.
  p.teleportTo(p.getX(),-70,p.getZ());punch(p);
  assertFalse(a.flying,"over the void");
  p.teleportTo(p.getX(),64,p.getZ());punch(p);user(p).element("water");tick(1);
  assertFalse(a.flying||p.isNoGravity());
 }

 @Test void shiftTapsOnceHoldsCountFromZeroAndReleaseCarriesTheCount(){
  var p=probe();
  // Traced: the press tick logs TAP 0 and HOLD 0, the next tick HOLD 1, the punch sees 2, and
  // hold(p,0) releases with 2.
  p.setShiftKeyDown(true);tick(2);punch(p);
  hold(p,0);
  assertEquals(List.of("SHIFT_TAP 0","SHIFT_HOLD 0","SHIFT_HOLD 1","PUNCH 2","SHIFT_RELEASE 2"),LOG);
 }

 @Test void aCancelledHoldThrowsNothingUntilShiftIsPressedAgain(){
  var p=airbender(8);var m=mob(p,6);
  // With 10 chi left the 60-tick hold deals no damage; after refilling, the same hold deals 9 as
  // in the charge test.
  user(p).spendChi(90);
  hold(p,60);
  assertEquals(20,m.getHealth());
  user(p).regenerateChi(100);hold(p,60);
  assertEquals(11,m.getHealth());
 }

 @Test void onlyTheSelectedAbilityOfTheUsersElementRunsForItsOwnActivations(){
  var p=probe();
  // Index 0 is slot 1, where the probe has nothing; slot 2 then gets TICK, which the probe does
  // not accept; as air, slot 2 runs the air ability instead; then bending is off, so only the last
  // punch logs.
  p.getInventory().setSelectedSlot(0);punch(p);
  p.getInventory().setSelectedSlot(1);ZalleLinCore.activate(p,TICK);
  user(p).element("air");punch(p);user(p).element("probe");
  user(p).bendingEnabled(false);punch(p);
  assertEquals(List.of(),LOG);
  user(p).bendingEnabled(true);punch(p);
  assertEquals(List.of("PUNCH 0"),LOG);
 }

 @Test void chiIsTakenOnlyWhenThereIsEnough(){
  var p=probe();var u=user(p);
  // 100.5 is more than the full 100, so nothing is taken.
  assertFalse(u.spendChi(100.5f));
  assertEquals(100,u.chi());
  // The 0.5 left is below the probe's cost of 1, so this punch is refused.
  u.spendChi(99.5f);punch(p);
  assertEquals(List.of(),LOG);
  assertEquals(0.5f,u.chi());
  u.regenerateChi(200);
  assertEquals(100,u.chi());
 }

 @Test void whileTheSpiritIsOutEveryOtherAbilityIsCancelled(){
  var p=airbender(7);projectSpirit(p);
  // Index 8 is slot 9, the spout ability.
  p.getInventory().setSelectedSlot(8);punch(p);
  assertFalse(p.getAbilities().flying);
 }
}
