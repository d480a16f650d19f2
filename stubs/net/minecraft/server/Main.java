// Stand-in for the Minecraft server's main, not the game: it plays the host for one player, Steve, read one action a line from standard input.
package net.minecraft.server;

import com.zallelin.air.FractalAirBending;
import com.zallelin.core.ZalleLinCore;
import com.zallelin.core.api.Activation;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;

public final class Main{
 private static final String USAGE="actions: element NAME | bending on|off | slot 1-9 | look YAW PITCH | sneak | unsneak | punch | jump | land | tp X Y Z | tick [N] | mob X Y Z | block X Y Z [stone|cobblestone|obsidian|lava|water|air] | status";

 /**
  * The game's Main reads its options from the arguments; this one ignores args and builds one flat
  * overworld with Steve at x 0.5, y 64, z 0.5.
  */
 public static void main(String[] args) throws IOException{
  MinecraftServer server=new MinecraftServer();
  ServerLevel level=server.overworld();
  ServerPlayer steve=new ServerPlayer(level,"Steve",0.5,64,0.5);
  steve.onGround=true;
  level.addFreshEntity(steve);
  var in=new BufferedReader(new InputStreamReader(System.in));
  for(String line;(line=in.readLine())!=null;){
   String[] a=line.trim().split("\\s+");
   try{
    switch(a[0]){
     case "element"->ZalleLinCore.user(steve).element(a[1]);
     case "bending"->ZalleLinCore.user(steve).bendingEnabled(switch(a[1]){case "on"->true;case "off"->false;default->throw new IllegalArgumentException();});
     case "slot"->{int slot=Integer.parseInt(a[1]);if(slot<1||slot>9)throw new IllegalArgumentException();steve.getInventory().setSelectedSlot(slot-1);}
     case "look"->{steve.yRot=Float.parseFloat(a[1]);steve.xRot=Float.parseFloat(a[2]);}
     case "sneak"->steve.setShiftKeyDown(true);
     case "unsneak"->steve.setShiftKeyDown(false);
     case "punch"->ZalleLinCore.activate(steve,Activation.PUNCH);
     case "jump"->steve.onGround=false;
     case "land"->steve.onGround=true;
     case "tp"->steve.teleportTo(Double.parseDouble(a[1]),Double.parseDouble(a[2]),Double.parseDouble(a[3]));
     // Time passes only through this action, while the game's server ticks on its own, 20 times a
     // second.
     case "tick"->{for(int n=a.length>1?Integer.parseInt(a[1]):1;n>0;n--)server.tickServer();}
     case "mob"->level.addFreshEntity(new Monster(level,Double.parseDouble(a[1]),Double.parseDouble(a[2]),Double.parseDouble(a[3])));
     case "block"->{
      var pos=new BlockPos(Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
      if(a.length>4)level.getChunkAt(pos).setBlockState(pos,Blocks.valueOf(a[4].toUpperCase()).defaultBlockState(),3);
      else System.out.println("block "+a[1]+" "+a[2]+" "+a[3]+": "+level.getBlockState(pos).block().name().toLowerCase());
     }
     case "status"->status(steve,level);
     default->System.out.println(USAGE);
    }
   }catch(IllegalArgumentException|IndexOutOfBoundsException e){System.out.println(USAGE);}
  }
 }

 private static void status(ServerPlayer steve,ServerLevel level){
  UUID id=steve.getUUID();
  System.out.printf("Steve: position %s, motion %s, health %.1f, food %d, chi %.2f, %s, flying %s, mayfly %s, no gravity %s, fall distance %.1f, effects %s, spout %s, meditating %s, spirit %s%n",
   steve.position(),steve.getDeltaMovement(),steve.getHealth(),steve.getFoodData().getFoodLevel(),ZalleLinCore.user(steve).chi(),steve.gameMode.getGameModeForPlayer(),
   steve.getAbilities().flying,steve.getAbilities().mayfly,steve.isNoGravity(),steve.fallDistance,steve.effects.keySet(),
   FractalAirBending.isSpoutActive(id),FractalAirBending.isMeditating(id),FractalAirBending.isSpiritActive(id));
  for(Entity e:level.getAllEntities())
   if(e instanceof LivingEntity le&&e!=steve)System.out.printf("%s: position %s, motion %s, health %.1f, air %d%n",e.getClass().getSimpleName(),e.position(),e.getDeltaMovement(),le.getHealth(),le.airSupply);
 }
}
