// Stand-in for Minecraft's particle packet, not the game: it only carries what a client would draw.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleTypes;

public record ClientboundLevelParticlesPacket(ParticleTypes particle,boolean overrideLimiter,boolean alwaysShow,double x,double y,double z,float xDist,float yDist,float zDist,float maxSpeed,int count){}
