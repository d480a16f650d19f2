// Stand-in for Minecraft's ServerPlayer, not the game: the server's side of a player; the client's movement is the host's commands.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends LivingEntity{
 public static final class Abilities{
  public boolean mayfly,flying;
  private float flyingSpeed=0.05f;
  public float getFlyingSpeed(){return flyingSpeed;}
  public void setFlyingSpeed(float speed){flyingSpeed=speed;}
 }
 public static final class FoodData{
  private int foodLevel=20;
  public int getFoodLevel(){return foodLevel;}
  /**
   * Saturation is ignored here; the game's food data keeps it and spends it before the food level.
   */
  public void eat(int food,float saturation){foodLevel=Math.min(20,foodLevel+food);}
 }
 public static final class Inventory{
  private int selected;
  public int getSelectedSlot(){return selected;}
  public void setSelectedSlot(int slot){selected=slot;}
 }
 public final class GameMode{
  public GameType getGameModeForPlayer(){return gameType;}
 }
 // Packets go to a game client, which draws them; there is none here.
 public static final class Connection{
  public void send(ClientboundLevelParticlesPacket packet){}
 }
 public final String name;
 public float yRot,xRot;
 public boolean syncVelocity;
 public final GameMode gameMode=new GameMode();
 public final Connection connection=new Connection();
 private GameType gameType=GameType.SURVIVAL;
 private boolean shiftKeyDown;
 private final Abilities abilities=new Abilities();
 private final FoodData foodData=new FoodData();
 private final Inventory inventory=new Inventory();
 public ServerPlayer(ServerLevel level,String name,double x,double y,double z){super(level,x,y,z);this.name=name;}
 public Abilities getAbilities(){return abilities;}
 public FoodData getFoodData(){return foodData;}
 public Inventory getInventory(){return inventory;}
 public boolean isShiftKeyDown(){return shiftKeyDown;}
 public void setShiftKeyDown(boolean down){shiftKeyDown=down;}
 /**
  * Only the type changes here; in the game, switching mode also resets the flying abilities.
  */
 public void setGameMode(GameType type){gameType=type;}
 public boolean isCreative(){return gameType==GameType.CREATIVE;}
 public boolean isSpectator(){return gameType==GameType.SPECTATOR;}
 // Sends the abilities to the client; there is none here.
 public void onUpdateAbilities(){}
 public void sendSystemMessage(Component message){System.out.println(name+": "+message.text());}
 public Vec3 getEyePosition(){return position().add(0,1.62,0);}
 // Yaw 0 looks toward +z and yaw 90 toward -x; pitch 90 looks straight down.
 public Vec3 getLookAngle(){
  double yaw=Math.toRadians(yRot),pitch=Math.toRadians(xRot);
  return new Vec3(-Math.sin(yaw)*Math.cos(pitch),-Math.sin(pitch),Math.cos(yaw)*Math.cos(pitch));
 }
 // Walks the look ray from the eyes to the first point inside a block that has a collision shape.
 public HitResult pick(double distance,float partialTicks,boolean fluids){
  Vec3 eye=getEyePosition(),look=getLookAngle();
  for(double d=0;d<=distance;d+=0.05){
   Vec3 at=eye.add(look.scale(d));
   BlockPos pos=BlockPos.containing(at);
   if(!level().getBlockState(pos).getCollisionShape(level(),pos).isEmpty())return new HitResult(HitResult.Type.BLOCK,at);
  }
  return new HitResult(HitResult.Type.MISS,eye.add(look.scale(distance)));
 }
}
