// Stand-in for the Minecraft server, not the game: one overworld and a tick counter; the first one loads the mods as Fabric's loader does.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer{
 public final class PlayerList{
  public ServerPlayer getPlayer(UUID id){return overworld.getPlayers(p->p.getUUID().equals(id)).stream().findFirst().orElse(null);}
 }
 private static boolean modsLoaded;
 private final ServerLevel overworld=new ServerLevel(this);
 private final PlayerList playerList=new PlayerList();
 private int tickCount;
 public MinecraftServer(){
  if(modsLoaded)return;
  modsLoaded=true;
  // The main entrypoints of fabric.mod.json run once per process, in their order.
  try(var in=new InputStreamReader(MinecraftServer.class.getResourceAsStream("/fabric.mod.json"))){
   for(JsonElement e:JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main"))
    ((ModInitializer)Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
  }catch(Exception e){throw new IllegalStateException("cannot load the mods in fabric.mod.json",e);}
 }
 public ServerLevel overworld(){return overworld;}
 public List<ServerLevel> getAllLevels(){return List.of(overworld);}
 public PlayerList getPlayerList(){return playerList;}
 public int getTickCount(){return tickCount;}
 /**
  * Unlike the game, a tick here runs no level or entity, only the end-tick handlers.
  */
 public void tickServer(){
  tickCount++;
  ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
 }
}
