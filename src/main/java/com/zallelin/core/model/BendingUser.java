/*
 * Holds one player's bending state: element, an on/off switch, chi, and source blocks picked under
 * string keys with the tick of picking. Chi starts at 100 and regenerateChi caps it there;
 * spendChi, traced with 99.5 spent from 100, leaves 0.5 and then refuses a cost of 1.
 */
package com.zallelin.core.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;

public final class BendingUser{
 private static final float MAX_CHI=100;
 private String element="";
 private boolean bendingEnabled=true;
 private float chi=MAX_CHI;
 private final Map<String,SourceSelection> sources=new HashMap<>();
 public String element(){return element;}
 public void element(String element){this.element=element;}
 public boolean bendingEnabled(){return bendingEnabled;}
 public void bendingEnabled(boolean enabled){bendingEnabled=enabled;}
 public float chi(){return chi;}
 // Takes the amount only when all of it is there.
 public boolean spendChi(float amount){
  if(chi<amount)return false;
  chi-=amount;
  return true;
 }
 public void regenerateChi(float amount){chi=Math.min(MAX_CHI,chi+amount);}
 public void source(String key,BlockPos pos,long tick){sources.put(key,new SourceSelection(pos,tick));}
 public SourceSelection source(String key){return sources.get(key);}
 public void clearSource(String key){sources.remove(key);}
}
