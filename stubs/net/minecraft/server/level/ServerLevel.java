// Stand-in for Minecraft's ServerLevel, not the game: a flat world, stone below y 64 and air from 64 up, until blocks are set.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel{
 public final class Chunk{
  /**
   * Unlike the game's chunk, this ignores the flags and returns the state set earlier here, or
   * null if none was, instead of the state replaced.
   */
  public BlockState setBlockState(BlockPos pos,BlockState state,int flags){return blocks.put(pos,state);}
 }
 // Tells clients that a block changed; there are none here.
 public static final class ChunkSource{
  public void blockChanged(BlockPos pos){}
 }
 private final MinecraftServer server;
 private final Map<BlockPos,BlockState> blocks=new HashMap<>();
 private final List<Entity> entities=new ArrayList<>();
 private final DamageSources damageSources=new DamageSources();
 public ServerLevel(MinecraftServer server){this.server=server;}
 public MinecraftServer getServer(){return server;}
 public DamageSources damageSources(){return damageSources;}
 public int getMinY(){return -64;}
 public BlockState getBlockState(BlockPos pos){
  BlockState set=blocks.get(pos);
  return set!=null?set:(pos.getY()>=getMinY()&&pos.getY()<64?Blocks.STONE:Blocks.AIR).defaultBlockState();
 }
 public Chunk getChunkAt(BlockPos pos){return new Chunk();}
 public ChunkSource getChunkSource(){return new ChunkSource();}
 // One above the highest block that is not air, up to the build limit 320.
 public int getHeight(Heightmap.Types type,int x,int z){
  for(int y=319;y>=getMinY();y--)if(!getBlockState(new BlockPos(x,y,z)).is(Blocks.AIR))return y+1;
  return getMinY();
 }
 public void addFreshEntity(Entity entity){entities.add(entity);}
 public List<Entity> getAllEntities(){return List.copyOf(entities);}
 public List<Entity> getEntities(Entity except,AABB box,Predicate<? super Entity> test){return getEntitiesOfClass(Entity.class,box,e->e!=except&&test.test(e));}
 public <T extends Entity> List<T> getEntities(EntityTypeTest<T> type,AABB box,Predicate<? super T> test){return getEntitiesOfClass(type.type(),box,test);}
 public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type,AABB box,Predicate<? super T> test){return getEntitiesOfClass(type,e->e.getBoundingBox().intersects(box)&&test.test(e));}
 public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test){return getEntitiesOfClass(ServerPlayer.class,test);}
 private <T extends Entity> List<T> getEntitiesOfClass(Class<T> type,Predicate<? super T> test){return entities.stream().filter(type::isInstance).map(type::cast).filter(test).toList();}
 // Particles are for a client to draw; there is none here.
 public void sendParticles(ParticleTypes type,double x,double y,double z,int count,double dx,double dy,double dz,double speed){}
}
