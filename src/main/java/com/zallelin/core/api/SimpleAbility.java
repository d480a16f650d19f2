/*
 * Base for an ability bound to one element and one hotbar slot counted from 1, naming the triggers
 * it answers and the chi each run costs, which the core takes before calling execute. The
 * activations set is stored as passed, not copied.
 */
package com.zallelin.core.api;

import java.util.Set;

public abstract class SimpleAbility{
 private final String element,name,usage;
 private final int slot;
 private final Set<Activation> activations;
 private final float chiCost;
 protected SimpleAbility(String element,int slot,String name,String usage,Set<Activation> activations,float chiCost){
  this.element=element;this.slot=slot;this.name=name;this.usage=usage;this.activations=activations;this.chiCost=chiCost;
 }
 public String element(){return element;}
 public int slot(){return slot;}
 public String name(){return name;}
 public String usage(){return usage;}
 public Set<Activation> activations(){return activations;}
 public float chiCost(){return chiCost;}
 public abstract void execute(BendingContext ctx);
}
